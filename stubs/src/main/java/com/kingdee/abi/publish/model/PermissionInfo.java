// Stand-in for the engine's viewer of a publish: type 0 a user, 1 a role, 4 a permission label (the dashboard's check
// also reads 2 and 3).
package com.kingdee.abi.publish.model;

public class PermissionInfo {
	private int type;

	private String viewerId;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getViewerId() {
		return viewerId;
	}

	public void setViewerId(String viewerId) {
		this.viewerId = viewerId;
	}
}
