/*
 * Drives the licence service and the app starter through the host. Starting twice must not fail,
 * and afterwards the preset domain returns the font library prefix as a JSON string. Every licence
 * check reports a refusal, and a publish check fills the current user context from the request
 * user.
 */
package kd.bos.mservice.abi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.common.context.UserContext;

import org.junit.jupiter.api.Test;

import kd.bos.host.AbiHost;

class LicenseServiceImplTest {
	private static final String SERVICE = "kd.bos.mservice.abi.LicenseServiceImpl";

	@Test
	void startRegistersTheDeclaredStrategies() {
		// The second start checks that starting again does no harm.
		new ABIAppStarter().start();
		new ABIAppStarter().start();
		assertEquals("\"http://localhost:8080/ierp/\"", AbiHost.call("com.kingdee.abi.preset.domain.PresetManageDomain", "getFontLibPrefixPath", ""));
	}

	@Test
	void everyLicenceCheckAnswersTheCheckersRefusal() {
		// "0" is the one answer none of the checks may give.
		assertNotEquals("0", AbiHost.call(SERVICE, "checkLicence", ""));
		assertNotEquals("0", AbiHost.call(SERVICE, "checkEmbeddedLicence", "[\"bill\",\"page\",\"ctrl\"]"));
		assertNotEquals("0", AbiHost.call(SERVICE, "checkEmbeddedLicence", "[\"bill\",\"plugin\"]"));
		assertNotEquals("0", AbiHost.call(SERVICE, "checkQingGPTLicence", ""));
		JSONObject publish = JSON.parseObject(AbiHost.call(SERVICE, "checkLicenseForPublish", "[\"publish1\"]"));
		assertEquals(false, publish.getBoolean("hasLicense"));
		JSONObject push = JSON.parseObject(AbiHost.call(SERVICE, "checkLicenseForPush", "[\"lapp\",\"config1\"]"));
		assertEquals(false, push.getBoolean("hasLicense"));
	}

	@Test
	void publishCheckSetsTheRequestUserAsCurrent() {
		// Cleared first, so the assertions can pass only if the check itself set the context.
		UserContext.setCurrent(null);
		new LicenseServiceImpl().checkLicenseForPublish("publish1");
		assertEquals("100001", UserContext.getCurrent().getUserId());
		assertEquals("abi_account", UserContext.getCurrent().getAccountId());
	}
}
