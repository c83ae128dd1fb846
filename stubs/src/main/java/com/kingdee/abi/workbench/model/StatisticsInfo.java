// Stand-in for the engine's summary of what a workbench reference offers the AI: the publish and its number of schemas.
package com.kingdee.abi.workbench.model;

public class StatisticsInfo {
	private String refToId;

	private int schemaCount;

	public String getRefToId() {
		return refToId;
	}

	public void setRefToId(String refToId) {
		this.refToId = refToId;
	}

	public int getSchemaCount() {
		return schemaCount;
	}

	public void setSchemaCount(int schemaCount) {
		this.schemaCount = schemaCount;
	}
}
