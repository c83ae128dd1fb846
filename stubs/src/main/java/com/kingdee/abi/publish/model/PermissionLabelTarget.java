// Stand-in for the engine's target (user or role) of a permission label.
package com.kingdee.abi.publish.model;

public class PermissionLabelTarget {
	private String targetId;

	private int targetType;

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public int getTargetType() {
		return targetType;
	}

	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}
}
