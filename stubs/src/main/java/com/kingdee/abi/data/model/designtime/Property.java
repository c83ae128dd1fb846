// Stand-in for the engine's design-time property (a field of an entity): name, display alias, type, selected or not.
package com.kingdee.abi.data.model.designtime;

public class Property {
	private String name;

	private String alias;

	private DesigningDataType dataType;

	private boolean selected;

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public DesigningDataType getDataType() {
		return dataType;
	}

	public boolean isSelected() {
		return selected;
	}
}
