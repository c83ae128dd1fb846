// Stand-in for the engine's publish of a package that conflicts with one already there.
package com.kingdee.abi.manage.imexport.model.vo;

public class ExportPublishConflictVO {
	private String publishPath;

	private String themeName;

	private String themeType;

	public void setPublishPath(String publishPath) {
		this.publishPath = publishPath;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public void setThemeType(String themeType) {
		this.themeType = themeType;
	}
}
