// Stand-in for the engine's entry of the analysis centre: a group or a publish, with its id and name.
package com.kingdee.abi.publish.target.analysiscenter.model;

public abstract class AbstractQingCenterVO {
	private String id;

	private String name;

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
}
