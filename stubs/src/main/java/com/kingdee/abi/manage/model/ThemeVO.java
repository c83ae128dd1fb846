// Stand-in for the engine's theme: name, type and the name of its group.
package com.kingdee.abi.manage.model;

public class ThemeVO {
	private String themeName;

	private String themeType;

	private String themeGroupName;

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

	public String getThemeGroupName() {
		return themeGroupName;
	}

	public void setThemeGroupName(String themeGroupName) {
		this.themeGroupName = themeGroupName;
	}
}
