/*
 * Checks the font library service. Its prefix path comes from abi.domainContextUrl, and management
 * permission is granted only when abi.user.admin is true. Both are system properties cleared after
 * each test so they do not leak into others.
 */
package kd.bos.mservice.abi.fontlibrary.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;

class FontLibServiceTest {
	private static final String SERVICE = "kd.bos.mservice.abi.fontlibrary.service.FontLibService";

	@AfterEach
	void clearSettings() {
		System.clearProperty("abi.domainContextUrl");
		System.clearProperty("abi.user.admin");
	}

	@Test
	void prefixPathIsTheDomainContextUrl() {
		new ABIAppStarter().start();
		System.setProperty("abi.domainContextUrl", "http://fonts.local/ctx/");
		// Results come back as JSON text, so a string is quoted. The preset domain returns the
		// same path, showing that both read the same setting.
		assertEquals("\"http://fonts.local/ctx/\"", AbiHost.call(SERVICE, "getPrefixPath", ""));
		assertEquals("\"http://fonts.local/ctx/\"", AbiHost.call("com.kingdee.abi.preset.domain.PresetManageDomain", "getFontLibPrefixPath", ""));
	}

	@Test
	void onlyAnAdminManagesTheFontLibrary() {
		// Without abi.user.admin the answer is false; setting it to "true" grants permission.
		assertEquals("false", AbiHost.call(SERVICE, "checkFontLibManagePermissionImpl", ""));
		System.setProperty("abi.user.admin", "true");
		assertEquals("true", AbiHost.call(SERVICE, "checkFontLibManagePermissionImpl", ""));
	}
}
