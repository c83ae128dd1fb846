// Stand-in for the engine's record of a user's default workbench (T_ABI_WORKBENCH_DEFAULT).
package com.kingdee.abi.workbench.model;

public class WorkbenchDefaultPO {
	private String userID;

	private String workbenchId;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getWorkbenchId() {
		return workbenchId;
	}

	public void setWorkbenchId(String workbenchId) {
		this.workbenchId = workbenchId;
	}
}
