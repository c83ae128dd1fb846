// Stand-in for the engine's map as found for an import.
package com.kingdee.abi.map.imexport.model;

public class ExportMapModel {
	private String mapId;

	public String getMapId() {
		return mapId;
	}

	public void setMapId(String mapId) {
		this.mapId = mapId;
	}
}
