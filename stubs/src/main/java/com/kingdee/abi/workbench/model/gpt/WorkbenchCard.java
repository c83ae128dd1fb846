// Stand-in for the engine's card of a workbench data source: the reference (uid) that shows it and the publish's name.
package com.kingdee.abi.workbench.model.gpt;

public class WorkbenchCard {
	private String uid;

	private String name;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
