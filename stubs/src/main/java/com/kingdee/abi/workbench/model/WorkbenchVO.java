// Stand-in for the engine's workbench as the client sends and lists it: id, name, thumbnail and the default flag.
package com.kingdee.abi.workbench.model;

public class WorkbenchVO {
	private String workbenchId;

	private String workbenchName;

	private String imagePath;

	private boolean isDefault;

	public String getWorkbenchId() {
		return workbenchId;
	}

	public void setWorkbenchId(String workbenchId) {
		this.workbenchId = workbenchId;
	}

	public String getWorkbenchName() {
		return workbenchName;
	}

	public void setWorkbenchName(String workbenchName) {
		this.workbenchName = workbenchName;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
