// Stand-in for the engine's space types, as stored in T_ABI_COLLABORATION_SPACE.FSPACETYPE.
package com.kingdee.abi.collaboration.model;

public enum SpaceType {
	COLLABORATION(1);

	private final int value;

	SpaceType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
