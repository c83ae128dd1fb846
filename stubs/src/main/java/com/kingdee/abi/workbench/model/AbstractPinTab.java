// Stand-in for the engine's pinned tab as its domain finds it now: the id, the current name, and deleted when gone.
package com.kingdee.abi.workbench.model;

public class AbstractPinTab {
	private String id;

	private String name;

	private PinTabStatus status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public PinTabStatus getStatus() {
		return status;
	}

	public void setStatus(PinTabStatus status) {
		this.status = status;
	}
}
