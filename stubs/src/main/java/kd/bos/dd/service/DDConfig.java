// Stand-in for the platform's DingTalk configuration.
package kd.bos.dd.service;

public class DDConfig {
	private final String corpId;

	private final String appKey;

	public DDConfig(String corpId, String appKey) {
		this.corpId = corpId;
		this.appKey = appKey;
	}

	public String getCorpId() {
		return corpId;
	}

	public String getAppKey() {
		return appKey;
	}
}
