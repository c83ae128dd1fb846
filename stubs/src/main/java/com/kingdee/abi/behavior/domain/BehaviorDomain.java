// Stand-in for the engine's behaviour-log settings: the log types, and the endpoint the client posts to (abi.behavior.url, .client.id, .client.key).
package com.kingdee.abi.behavior.domain;

public class BehaviorDomain {
	public static String getSceneLogType() {
		return "userBehaviorScene";
	}

	public static String getOpEnvLogType() {
		return "operatingEnv";
	}

	public static String getStatisticsLogType() {
		return "statistics";
	}

	public static String getBehaviorUrl() {
		return System.getProperty("abi.behavior.url");
	}

	public static String getBehaviorClientId() {
		return System.getProperty("abi.behavior.client.id");
	}

	public static String getBehaviorClientKey() {
		return System.getProperty("abi.behavior.client.key");
	}
}
