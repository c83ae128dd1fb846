// Stand-in for the engine's filter of the workbench's directory: the user, preset or not, the system, hidden entries,
// sorting and how cards are grouped (by directory or by publisher).
package com.kingdee.abi.workbench.model;

public class GroupEntityFilter {
	public enum DirectoryGroupType {
		by_directory, by_publisher
	}

	private String userId;

	private boolean preset;

	private String systemId;

	private boolean filterHidden;

	private boolean needSort;

	private DirectoryGroupType dirGroupLevel;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isPreset() {
		return preset;
	}

	public void setPreset(boolean preset) {
		this.preset = preset;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public boolean isFilterHidden() {
		return filterHidden;
	}

	public void setFilterHidden(boolean filterHidden) {
		this.filterHidden = filterHidden;
	}

	public boolean isNeedSort() {
		return needSort;
	}

	public void setNeedSort(boolean needSort) {
		this.needSort = needSort;
	}

	public DirectoryGroupType getDirGroupLevel() {
		return dirGroupLevel;
	}

	public void setDirGroupLevel(DirectoryGroupType dirGroupLevel) {
		this.dirGroupLevel = dirGroupLevel;
	}
}
