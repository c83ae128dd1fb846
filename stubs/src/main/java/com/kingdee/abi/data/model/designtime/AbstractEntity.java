// Stand-in for the engine's design-time entity (a table of a theme): name, display alias and properties.
package com.kingdee.abi.data.model.designtime;

import java.util.ArrayList;
import java.util.List;

public class AbstractEntity {
	private String name;

	private String alias;

	private List<Property> properties = new ArrayList<>();

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public List<Property> getProperties() {
		return properties;
	}
}
