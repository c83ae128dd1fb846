// Stand-in for the engine's theme: id, name, type, description, space, its group's id and name, and whether the
// designer's lock on it was free (set by the caller).
package com.kingdee.abi.manage.model;

public class ThemeVO {
	private String themeID;

	private String themeName;

	private String themeType;

	private String description;

	private String spaceId;

	private String themeGroupID;

	private String themeGroupName;

	private boolean locked;

	public String getThemeID() {
		return themeID;
	}

	public void setThemeID(String themeID) {
		this.themeID = themeID;
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public String getThemeType() {
		return themeType;
	}

	public void setThemeType(String themeType) {
		this.themeType = themeType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThemeGroupID() {
		return themeGroupID;
	}

	public void setThemeGroupID(String themeGroupID) {
		this.themeGroupID = themeGroupID;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	public String getThemeGroupName() {
		return themeGroupName;
	}

	public void setThemeGroupName(String themeGroupName) {
		this.themeGroupName = themeGroupName;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
