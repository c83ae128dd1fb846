// Stand-in for the engine's data-source status of a page header: when the data was extracted, whether it has tables
// read directly, who made it, the operations not granted by type, and the collaboration space it lives in.
package com.kingdee.abi.preparedata.model;

import java.util.Map;

public class DataSourceInfo {
	private String extractDataTime;

	private boolean hasDirectModeTable;

	private String originalCreatorName;

	private Map<String, Integer> noAuthOperValueMap;

	private String spaceName;

	private String spaceCreatorName;

	public String getExtractDataTime() {
		return extractDataTime;
	}

	public void setExtractDataTime(String extractDataTime) {
		this.extractDataTime = extractDataTime;
	}

	public boolean isHasDirectModeTable() {
		return hasDirectModeTable;
	}

	public void setHasDirectModeTable(boolean hasDirectModeTable) {
		this.hasDirectModeTable = hasDirectModeTable;
	}

	public String getOriginalCreatorName() {
		return originalCreatorName;
	}

	public void setOriginalCreatorName(String originalCreatorName) {
		this.originalCreatorName = originalCreatorName;
	}

	public Map<String, Integer> getNoAuthOperValueMap() {
		return noAuthOperValueMap;
	}

	public void setNoAuthOperValueMap(Map<String, Integer> noAuthOperValueMap) {
		this.noAuthOperValueMap = noAuthOperValueMap;
	}

	public String getSpaceName() {
		return spaceName;
	}

	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}

	public String getSpaceCreatorName() {
		return spaceCreatorName;
	}

	public void setSpaceCreatorName(String spaceCreatorName) {
		this.spaceCreatorName = spaceCreatorName;
	}
}
