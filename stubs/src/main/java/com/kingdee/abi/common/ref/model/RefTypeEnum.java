// Stand-in for the engine's reference types of dashboard references, stored by name.
package com.kingdee.abi.common.ref.model;

public enum RefTypeEnum {
	appmenu, appmenu_qing;

	public String toPersistance() {
		return name();
	}

	public static RefTypeEnum fromPersistance(String value) {
		return valueOf(value);
	}
}
