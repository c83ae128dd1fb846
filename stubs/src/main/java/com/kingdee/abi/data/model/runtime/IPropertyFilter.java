// Stand-in for the engine's property filter: accepts or refuses a property.
package com.kingdee.abi.data.model.runtime;

import com.kingdee.abi.data.model.designtime.Property;

public interface IPropertyFilter {
	boolean doFilter(Property property);
}
