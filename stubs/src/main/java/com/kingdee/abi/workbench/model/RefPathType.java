// Stand-in for the engine's directories a workbench entry comes from, by code: the publish target types (app menu 0,
// analysis centre 1, card library 5), the workbenches themselves and the metric library.
package com.kingdee.abi.workbench.model;

public enum RefPathType {
	appMenu(0), qingCenter(1), cardLibrary(5), workbench(6), metricLibrary(7);

	private final int code;

	RefPathType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static RefPathType fromCode(int code) {
		for (RefPathType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return null;
	}
}
