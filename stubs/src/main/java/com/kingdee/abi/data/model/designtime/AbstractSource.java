// Stand-in for the engine's design-time data source: a named source of one type.
package com.kingdee.abi.data.model.designtime;

public abstract class AbstractSource {
	private String type;

	private String name;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
