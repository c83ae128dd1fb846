// Stand-in for the engine's property of an extracted entity's metadata: its name and whether it is hidden.
package com.kingdee.abi.datasource.meta;

public class DSMetaProperty {
	private String name;

	private boolean hide;

	public String getName() {
		return name;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}
}
