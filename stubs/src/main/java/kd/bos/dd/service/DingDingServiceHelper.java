// Stand-in for the platform's DingTalk integration: the corp and app key are the settings abi.dingding.corpid and
// abi.dingding.appkey; nothing is called over the network.
package kd.bos.dd.service;

public class DingDingServiceHelper {
	public static DDConfig getConfig() {
		return new DDConfig(System.getProperty("abi.dingding.corpid"), System.getProperty("abi.dingding.appkey"));
	}
}
