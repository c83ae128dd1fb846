// Stand-in for the engine's DingTalk app that pushes to group robots.
package com.kingdee.abi.publish.target.lapp.push.chatrobot.dingding;

public class DingDingRobotPushAppInfo {
	private String corpId;

	private String appKey;

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}
