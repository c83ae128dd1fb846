// Stand-in for the engine's light-app publish configuration as shown to a user, with the user's id in that app.
package com.kingdee.abi.publish.lapp.model;

public class PublishLappConfigVO extends PublishLappConfig {
	private String lappUserId;

	private String lappUserType;

	private String corpId;

	private String appImageFile;

	public String getLappUserId() {
		return lappUserId;
	}

	public void setLappUserId(String lappUserId) {
		this.lappUserId = lappUserId;
	}

	public String getLappUserType() {
		return lappUserType;
	}

	public void setLappUserType(String lappUserType) {
		this.lappUserType = lappUserType;
	}

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public String getAppImageFile() {
		return appImageFile;
	}

	public void setAppImageFile(String appImageFile) {
		this.appImageFile = appImageFile;
	}
}
