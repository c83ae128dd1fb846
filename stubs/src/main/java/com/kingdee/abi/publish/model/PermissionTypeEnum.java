// Stand-in for the engine's kinds of publish viewers.
package com.kingdee.abi.publish.model;

public enum PermissionTypeEnum {
	user(0), role(1), perm_label(4);

	private final int type;

	PermissionTypeEnum(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
