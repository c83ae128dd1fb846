// Stand-in for the engine's WeChat Work app that pushes to group robots.
package com.kingdee.abi.publish.target.lapp.push.chatrobot.wxqyh;

public class WxqyhRobotPushAppInfo {
	private String corpId;

	private String agentId;

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}
}
