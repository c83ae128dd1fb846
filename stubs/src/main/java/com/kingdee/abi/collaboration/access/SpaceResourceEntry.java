// Stand-in for the engine's space of a resource: the space id, the resource's type and id, and whether it exists.
package com.kingdee.abi.collaboration.access;

public class SpaceResourceEntry {
	private final String spaceId;

	private final SpaceResourceEnum type;

	private final String resourceId;

	private final boolean exist;

	private SpaceResourceEntry(String spaceId, SpaceResourceEnum type, String resourceId, boolean exist) {
		this.spaceId = spaceId;
		this.type = type;
		this.resourceId = resourceId;
		this.exist = exist;
	}

	public static SpaceResourceEntry exist(String spaceId, SpaceResourceEnum type, String resourceId) {
		return new SpaceResourceEntry(spaceId, type, resourceId, true);
	}

	public static SpaceResourceEntry notExist(SpaceResourceEnum type, String resourceId) {
		return new SpaceResourceEntry(null, type, resourceId, false);
	}

	public String getSpaceId() {
		return spaceId;
	}

	public SpaceResourceEnum getType() {
		return type;
	}

	public String getResourceId() {
		return resourceId;
	}

	public boolean isExist() {
		return exist;
	}
}
