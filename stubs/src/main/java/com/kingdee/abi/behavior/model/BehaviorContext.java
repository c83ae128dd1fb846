// Stand-in for the engine's behaviour context: the endpoint and the log payloads handed to the client.
package com.kingdee.abi.behavior.model;

import com.alibaba.fastjson.serializer.SerializeConfig;

public class BehaviorContext {
	private String url;

	private String clientId;

	private String clientKey;

	private Data userBehaviorSceneData;

	private LogResult operatingEnvLogResult;

	private LogResult statisticLogResult;

	public static SerializeConfig getCustomJsonParser() {
		return new SerializeConfig();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientKey() {
		return clientKey;
	}

	public void setClientKey(String clientKey) {
		this.clientKey = clientKey;
	}

	public Data getUserBehaviorSceneData() {
		return userBehaviorSceneData;
	}

	public void setUserBehaviorSceneData(Data userBehaviorSceneData) {
		this.userBehaviorSceneData = userBehaviorSceneData;
	}

	public LogResult getOperatingEnvLogResult() {
		return operatingEnvLogResult;
	}

	public void setOperatingEnvLogResult(LogResult operatingEnvLogResult) {
		this.operatingEnvLogResult = operatingEnvLogResult;
	}

	public LogResult getStatisticLogResult() {
		return statisticLogResult;
	}

	public void setStatisticLogResult(LogResult statisticLogResult) {
		this.statisticLogResult = statisticLogResult;
	}
}
