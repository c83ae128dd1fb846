// Stand-in for the engine's report of an imported publish whose name is taken: theme and path of the clash.
package com.kingdee.abi.manage.imexport.model.vo;

public class ExportPublishConflictVO {
	private String themeName;

	private String themeType;

	private String publishPath;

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

	public String getPublishPath() {
		return publishPath;
	}

	public void setPublishPath(String publishPath) {
		this.publishPath = publishPath;
	}
}
