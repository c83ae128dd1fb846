/*
 * Checks how the light-app strategy builds authorisation links for wxqyh and dingding from an
 * entrance URL and from settings held in system properties. Each test starts the app, and every
 * property in SETTINGS is cleared afterwards so one test's settings cannot leak into the next.
 * call() passes the entrance URL and a null second argument as a JSON array. Results come back as
 * JSON text, hence the quoted strings.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;
import kd.bos.mservice.abi.HostDB;

class LappStrategyImplTest {
	private static final String STRATEGY = "kd.bos.mservice.abi.integration.bizstrategy.impl.LappStrategyImpl";

	private static final String SOURCE = "http://localhost:8080/ierp/abi/lappEntrance.do?tag=t1";

	private static final String[] SETTINGS = { "abi.wxqyh.corpid", "abi.wxqyh.agentid", "abi.dingding.corpid", "abi.dingding.appkey", "abi.systemEnv",
			"abi.lightapp.xk.dingding.corpid", "abi.account.eid" };

	@BeforeEach
	void start() {
		new ABIAppStarter().start();
	}

	@AfterEach
	void clearSettings() {
		for (String setting : SETTINGS) {
			System.clearProperty(setting);
		}
	}

	private static String call(String method, String source) {
		return AbiHost.call(STRATEGY, method, "[\"" + source + "\",null]");
	}

	@Test
	void weChatWorkLinksAuthorizeUnlessStandardIntegrationIsSet() {
		System.setProperty("abi.wxqyh.corpid", "wx");
		System.setProperty("abi.wxqyh.agentid", "1001");
		// With standard integration false, the link's redirect_uri is the entrance URL with
		// apptype, appType, corpid and agentid appended, then URL-encoded.
		HostDB.execute("MERGE INTO T_ABI_CONFIG KEY (FKEY) VALUES (?, ?)", "abi.lightapp.wxqyh.standard.integration", "false");
		assertEquals("\"https://open.weixin.qq.com/connect/oauth2/authorize?appid=wx&redirect_uri="
				+ "http%3A%2F%2Flocalhost%3A8080%2Fierp%2Fabi%2FlappEntrance.do%3Ftag%3Dt1%26apptype%3Dwxqyh%26appType%3Dwxqyh%26corpid%3Dwx%26agentid%3D1001"
				+ "&response_type=code&scope=snsapi_base&state=STATE#wechat_redirect\"", call("genWxqyhOAuth2Url", SOURCE));
		// "TRUE" in upper case still switches to standard integration, so the setting is read
		// without regard to case.
		HostDB.execute("MERGE INTO T_ABI_CONFIG KEY (FKEY) VALUES (?, ?)", "abi.lightapp.wxqyh.standard.integration", "TRUE");
		String landing = call("genWxqyhOAuth2Url", SOURCE);
		// The landing path travels Base64-encoded in q, which runs up to &appid=. The test undoes
		// the URL-encoding of +, / and = before decoding it, and the decoded path carries
		// qingAppType wxqyh.
		String q = landing.substring(landing.indexOf("q=") + 2, landing.indexOf("&appid="));
		assertEquals("/abi/lappEntrance.do?tag=t1&apptype=kingdee_sky&qingAppType=wxqyh",
				new String(Base64.getDecoder().decode(q.replace("%2B", "+").replace("%2F", "/").replace("%3D", "=")), StandardCharsets.UTF_8));
		assertEquals(true, landing.endsWith("&suiteid=YOUR_WXQYH_SUITE_ID_XH&accountId=abi_account\""));
	}

	@Test
	void dingTalkLinksAndTheTenantsEid() {
		System.setProperty("abi.dingding.corpid", "dd");
		System.setProperty("abi.dingding.appkey", "key");
		// Without systemEnv, the dingding link is the entrance URL with apptype, corpid and appkey
		// appended.
		assertEquals("\"" + SOURCE + "&apptype=dd&corpid=dd&appkey=key\"", call("genDingDingOAuth2Url", SOURCE));
		// systemEnv 2 with the xk corpid gives a landing link that ends with suiteid, the account
		// and corpid xk rather than dd.
		System.setProperty("abi.systemEnv", "2");
		System.setProperty("abi.lightapp.xk.dingding.corpid", "xk");
		String landing = call("genDingDingOAuth2Url", SOURCE + "&appType=dd");
		assertEquals(true, landing.endsWith("&suiteid=YOUR_DINGDING_SUITE_ID&accountId=abi_account&corpid=xk\""));
		// getYzjEid returns abi.account.eid as it is set.
		System.setProperty("abi.account.eid", "eid9");
		assertEquals("\"eid9\"", AbiHost.call(STRATEGY, "getYzjEid", ""));
	}
}
