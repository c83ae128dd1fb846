// Stand-in for the engine's state of a pinned tab whose publish or workbench is gone, stored by name.
package com.kingdee.abi.workbench.model;

public enum PinTabStatus {
	deleted;

	public String toPersistence() {
		return name();
	}
}
