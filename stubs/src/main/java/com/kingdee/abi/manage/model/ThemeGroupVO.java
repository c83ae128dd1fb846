// Stand-in for the engine's theme group: id, name and space.
package com.kingdee.abi.manage.model;

public class ThemeGroupVO {
	private String themeGroupID;

	private String themeGroupName;

	private String spaceId;

	public String getThemeGroupID() {
		return themeGroupID;
	}

	public void setThemeGroupID(String themeGroupID) {
		this.themeGroupID = themeGroupID;
	}

	public String getThemeGroupName() {
		return themeGroupName;
	}

	public void setThemeGroupName(String themeGroupName) {
		this.themeGroupName = themeGroupName;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}
}
