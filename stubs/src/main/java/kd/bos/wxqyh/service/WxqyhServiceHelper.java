// Stand-in for the platform's WeChat Work integration: the one registered company app is the settings abi.wxqyh.corpid
// and abi.wxqyh.agentid (none when the corp is not set); nothing is called over the network.
package kd.bos.wxqyh.service;

import java.util.HashMap;
import java.util.Map;

public class WxqyhServiceHelper {
	public static Map<String, Object> getCompanyInfoByName(String appType, String appName) {
		String corpId = System.getProperty("abi.wxqyh.corpid");
		if (corpId == null) {
			return null;
		}
		Map<String, Object> companyInfo = new HashMap<>();
		companyInfo.put("corpid", corpId);
		companyInfo.put("agentid", System.getProperty("abi.wxqyh.agentid"));
		return companyInfo;
	}
}
