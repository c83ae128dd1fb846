// Stand-in for the engine's runtime property: a selected design-time property, and whether the source's query (ORM)
// can read it; a property kept only from the white list is not in the source.
package com.kingdee.abi.data.model.runtime;

import com.kingdee.abi.data.model.designtime.Property;

public class RuntimeProperty {
	private final Property property;

	private final boolean supportOrm;

	RuntimeProperty(Property property, boolean supportOrm) {
		this.property = property;
		this.supportOrm = supportOrm;
	}

	public Property getProperty() {
		return property;
	}

	public String getAssociateName() {
		return property.getAssociateName();
	}

	public boolean isSupportOrm() {
		return supportOrm;
	}
}
