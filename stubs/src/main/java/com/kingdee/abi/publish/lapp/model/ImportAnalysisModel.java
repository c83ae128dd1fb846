// Stand-in for the engine's analysis sent to the light-app server on import; the server marks a duplicate name and
// names the publish that an overwrite replaces.
package com.kingdee.abi.publish.lapp.model;

import java.util.List;
import java.util.Map;

public class ImportAnalysisModel {
	private List<Map<String, String>> authorizedUsers;

	private String description;

	private String layoutType;

	private String landscape;

	private String bottomAnnotation;

	private String displayStyle;

	private String appType;

	private String name;

	private String parentId;

	private String scene;

	private String largeThumb;

	private String viewType;

	private String creatorName;

	private String overwrite;

	private String directoryName;

	private List<String> fullPathName;

	private String publishId;

	private String themeName;

	private String themeType;

	private String tagId;

	private String url;

	private String duplicate;

	private String needOverwritePublishId;

	public void setAuthorizedUsers(List<Map<String, String>> authorizedUsers) {
		this.authorizedUsers = authorizedUsers;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLayoutType(String layoutType) {
		this.layoutType = layoutType;
	}

	public void setLandscape(String landscape) {
		this.landscape = landscape;
	}

	public void setBottomAnnotation(String bottomAnnotation) {
		this.bottomAnnotation = bottomAnnotation;
	}

	public void setDisplayStyle(String displayStyle) {
		this.displayStyle = displayStyle;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}

	public String getLargeThumb() {
		return largeThumb;
	}

	public void setLargeThumb(String largeThumb) {
		this.largeThumb = largeThumb;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getOverwrite() {
		return overwrite;
	}

	public void setOverwrite(String overwrite) {
		this.overwrite = overwrite;
	}

	public String getDirectoryName() {
		return directoryName;
	}

	public void setDirectoryName(String directoryName) {
		this.directoryName = directoryName;
	}

	public List<String> getFullPathName() {
		return fullPathName;
	}

	public void setFullPathName(List<String> fullPathName) {
		this.fullPathName = fullPathName;
	}

	public String getPublishId() {
		return publishId;
	}

	public void setPublishId(String publishId) {
		this.publishId = publishId;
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

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDuplicate() {
		return duplicate;
	}

	public String getNeedOverwritePublishId() {
		return needOverwritePublishId;
	}

	public String getFullPathNameStr() {
		return fullPathName == null ? "" : String.join("/", fullPathName);
	}
}
