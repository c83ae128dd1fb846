/*
 * Checks openAPIInitialCheck of the database-management service, which accepts a source of type
 * OpenAPI and refuses others, plus two checks made on a directly built service. check() starts the
 * app, wraps the given source JSON under a source key, and parses the response with its success,
 * data and errorCode.
 */
package kd.bos.mservice.abi.dbmanage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Collections;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;

class DBManageServiceTest {
	private static final String SERVICE = "kd.bos.mservice.abi.dbmanage.DBManageService";

	private static JSONObject check(String source) {
		new ABIAppStarter().start();
		return JSON.parseObject(AbiHost.call(SERVICE, "openAPIInitialCheck", "{\"source\":" + source + "}"));
	}

	@Test
	void openAPISourceIsCheckedByItsDomain() {
		// The data is the checked source as JSON text, so it is parsed again to read url.
		JSONObject response = check("{\"type\":\"OpenAPI\",\"name\":\"weather\",\"url\":\"https://api.local/weather\"}");
		assertEquals(true, response.getBoolean("success"));
		assertEquals("https://api.local/weather", JSON.parseObject(response.getString("data")).getString("url"));
	}

	@Test
	void otherSourcesAreRefused() {
		// A DB source gets success false and error code 1101.
		JSONObject response = check("{\"type\":\"DB\",\"name\":\"orders\"}");
		assertEquals(false, response.getBoolean("success"));
		assertEquals(1101, response.getIntValue("errorCode"));
	}

	@Test
	void failedPermissionCheckDeniesAndNoLicenceIsNoFormalProduct() {
		// Built with new, outside the host. An empty parameter map fails the permission check, and
		// the product check answers false.
		DBManageService service = new DBManageService();
		assertFalse(service.checkDBManagePermImpl(Collections.emptyMap()));
		assertFalse(service.isCosmicK3CloudFormalProduct());
	}
}
