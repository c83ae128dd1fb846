// Stand-in for the engine's card group row.
package com.kingdee.abi.publish.target.card.model;

public class CardGroupPO {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
