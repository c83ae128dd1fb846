// Stand-in for the engine's kinds of light-app analysis views.
package com.kingdee.abi.publish.lapp.model;

public enum ViewTypeEnum {
	LONGER("0"), SQUARE("1"), DASHBOARD("2");

	private final String persistance;

	ViewTypeEnum(String persistance) {
		this.persistance = persistance;
	}

	public String toPersistance() {
		return persistance;
	}
}
