// Stand-in for the engine's light-app target of a publish in a package: where and how it shows in the light app.
package com.kingdee.abi.imexport.model.publish.target;

import java.util.List;

import com.kingdee.abi.publish.model.PublishTarget;

public class PublishToLapp extends PublishTarget {
	private String tempThumbnailFile;

	private String appType;

	private String desc;

	private String layout_type;

	private String landscape;

	private String bottomAnnotation;

	private String displayStyle;

	private String themeName;

	private String themeType;

	private List<String> fullPathName;

	public String getTempThumbnailFile() {
		return tempThumbnailFile;
	}

	public String getAppType() {
		return appType;
	}

	public String getDesc() {
		return desc;
	}

	public String getLayout_type() {
		return layout_type;
	}

	public String getLandscape() {
		return landscape;
	}

	public String getBottomAnnotation() {
		return bottomAnnotation;
	}

	public String getDisplayStyle() {
		return displayStyle;
	}

	public String getThemeName() {
		return themeName;
	}

	public String getThemeType() {
		return themeType;
	}

	public List<String> getFullPathName() {
		return fullPathName;
	}
}
