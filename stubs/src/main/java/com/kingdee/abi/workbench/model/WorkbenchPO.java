// Stand-in for the engine's stored workbench (T_ABI_WORKBENCH): name, owner and thumbnail file.
package com.kingdee.abi.workbench.model;

public class WorkbenchPO {
	private String workbenchId;

	private String workbenchName;

	private String userId;

	private String imagePath;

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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
