// Stand-in for the engine's kinds of permission label targets.
package com.kingdee.abi.publish.model;

public enum PermTargetType {
	USER(0), ROLE(1);

	private final int value;

	PermTargetType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
