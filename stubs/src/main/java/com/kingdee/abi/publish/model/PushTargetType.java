// Stand-in for the engine's kinds of push channels.
package com.kingdee.abi.publish.model;

public enum PushTargetType {
	YZJ_ROBOT(0), WXQYH_ROBOT(1), DINGDING_ROBOT(2), MISSION_CLOUD_SERVICE_ACCOUNT(3);

	private final int value;

	PushTargetType(int value) {
		this.value = value;
	}

	public int toPersistance() {
		return value;
	}
}
