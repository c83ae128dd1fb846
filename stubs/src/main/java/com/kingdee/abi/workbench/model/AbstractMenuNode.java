// Stand-in for the engine's entry of the workbench's published-content directory: its id and whether it is hidden.
package com.kingdee.abi.workbench.model;

public abstract class AbstractMenuNode {
	private String id;

	private boolean hideInDirectory;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isHideInDirectory() {
		return hideInDirectory;
	}

	public void setHideInDirectory(boolean hideInDirectory) {
		this.hideInDirectory = hideInDirectory;
	}
}
