// Stand-in for the engine's map with the name of its group.
package com.kingdee.abi.map.model;

public class MapVO {
	private String mapName;

	private String mapGroupName;

	private String nameSpace;

	public String getMapName() {
		return mapName;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	public String getMapGroupName() {
		return mapGroupName;
	}

	public void setMapGroupName(String mapGroupName) {
		this.mapGroupName = mapGroupName;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}
}
