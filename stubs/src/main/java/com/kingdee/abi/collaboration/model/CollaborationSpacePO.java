// Stand-in for the engine's collaboration space (a row of T_ABI_COLLABORATION_SPACE): its name, creator and type.
package com.kingdee.abi.collaboration.model;

public class CollaborationSpacePO {
	private final String name;

	private final String creatorId;

	private final int spaceType;

	public CollaborationSpacePO(String name, String creatorId, int spaceType) {
		this.name = name;
		this.creatorId = creatorId;
		this.spaceType = spaceType;
	}

	public String getName() {
		return name;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public int getSpaceType() {
		return spaceType;
	}
}
