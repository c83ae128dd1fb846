// Stand-in for the engine's card group as listed to a user.
package com.kingdee.abi.publish.target.card.model;

public class CardGroupVO {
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
