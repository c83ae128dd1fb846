// Stand-in for the engine's card group as listed to a user; preset when the preset user made it.
package com.kingdee.abi.publish.target.card.model;

public class CardGroupVO {
	private String id;

	private String name;

	private boolean preset;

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

	public boolean isPreset() {
		return preset;
	}

	public void setPreset(boolean preset) {
		this.preset = preset;
	}
}
