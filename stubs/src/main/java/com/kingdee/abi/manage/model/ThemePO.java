// Stand-in for the engine's theme record (a row of T_ABI_THEME): id, group, name, description, type, owner, space,
// creation and update times, and whether it is preset.
package com.kingdee.abi.manage.model;

import java.util.Date;

public class ThemePO {
	private String themeID;

	private boolean preset;

	private String groupID;

	private String themeName;

	private String description;

	private String themeType;

	private String userID;

	private String spaceId;

	private Date createTime;

	private Date updateTime;

	public ThemePO() {
	}

	public ThemePO(String themeID, boolean preset) {
		this.themeID = themeID;
		this.preset = preset;
	}

	public String getThemeID() {
		return themeID;
	}

	public void setThemeID(String themeID) {
		this.themeID = themeID;
	}

	public boolean isPreset() {
		return preset;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThemeType() {
		return themeType;
	}

	public void setThemeType(String themeType) {
		this.themeType = themeType;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
