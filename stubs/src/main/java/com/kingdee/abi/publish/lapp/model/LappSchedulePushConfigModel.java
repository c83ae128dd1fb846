// Stand-in for the engine's light-app timed push configuration (a row of T_ABI_PUSH_CONFIG_INFO).
package com.kingdee.abi.publish.lapp.model;

public class LappSchedulePushConfigModel {
	private String id;

	private String name;

	private String nameRule;

	private String spaceId;

	private String warningRuleName;

	private String thumbnailPath;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameRule() {
		return nameRule;
	}

	public void setNameRule(String nameRule) {
		this.nameRule = nameRule;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	public String getWarningRuleName() {
		return warningRuleName;
	}

	public void setWarningRuleName(String warningRuleName) {
		this.warningRuleName = warningRuleName;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
}
