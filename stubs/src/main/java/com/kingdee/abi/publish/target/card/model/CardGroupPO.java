// Stand-in for the engine's card group row.
package com.kingdee.abi.publish.target.card.model;

public class CardGroupPO {
	private String fId;

	private String name;

	private String spaceId;

	public String getfId() {
		return fId;
	}

	public void setfId(String fId) {
		this.fId = fId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}
}
