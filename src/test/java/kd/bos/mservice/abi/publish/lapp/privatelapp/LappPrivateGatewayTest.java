/*
 * Drives the private light-app gateway by calling its strategy through AbiHost.call with the class
 * name, a method name and JSON arguments. Each request is a parameter map whose values are
 * one-element string arrays, with the base64 path under serviceType. The gateway resolves the
 * light-app user, stores it in the global session under lappUser_<name>, creates one server
 * data-centre row per UUID and then dispatches to the controller the path names. Every test starts
 * the app again, and system properties that some tests set are cleared afterwards so they cannot
 * leak into the next test.
 */
package kd.bos.mservice.abi.publish.lapp.privatelapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.lightapp.cache.CacheServiceFactory;
import com.kingdee.abi.lightapp.file.FileManagerUtil;
import com.kingdee.abi.lightapp.file.IFileManager;
import com.kingdee.abi.publish.lapp.strategy.ILappPrivateStrategy;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;
import kd.bos.mservice.abi.HostDB;
import kd.bos.mservice.abi.integration.bizstrategy.impl.LappPrivateStrategyImpl;

class LappPrivateGatewayTest {
	/**
	 * Fully qualified name that AbiHost.call resolves; the registrar check in the gateway test
	 * confirms this class is also the registered ILappPrivateStrategy.
	 */
	private static final String STRATEGY = "kd.bos.mservice.abi.integration.bizstrategy.impl.LappPrivateStrategyImpl";

	@TempDir
	Path dir;

	/**
	 * The app id is set after the starter runs, and the gateway tests expect "app-7" back from
	 * /env/getYZJAppId.
	 */
	@BeforeEach
	void start() {
		new ABIAppStarter().start();
		System.setProperty("abi.lightapp.appid", "app-7");
	}

	/**
	 * Only some tests set wxqyhuserid and file.dir, but all three are cleared after every test so
	 * later tests see none of them.
	 */
	@AfterEach
	void clearSettings() {
		System.clearProperty("abi.lightapp.appid");
		System.clearProperty("abi.user.wxqyhuserid");
		System.clearProperty("abi.file.dir");
	}

	/**
	 * Encodes as UTF-8 before base64, which is the form both the gateway path and the
	 * CONVERTERVERSION2_ user ids are sent in.
	 */
	private static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The params must be key/value pairs; an odd count makes params[i + 1] throw
	 * ArrayIndexOutOfBoundsException here. The map is sent as the second element of a two-element
	 * argument array whose first element is null, and the JSON reply is parsed into an object.
	 */
	private static JSONObject request(String path, String... params) {
		JSONObject map = new JSONObject();
		map.put("serviceType", new String[] { base64(path) });
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], new String[] { params[i + 1] });
		}
		return JSON.parseObject(AbiHost.call(STRATEGY, "doLappPrivateInfo", JSON.toJSONString(new Object[] { null, map })));
	}

	private static JSONArray datacenter(String datacenterUUID) {
		return HostDB.query("SELECT FPRODUCTTYPE, FACCOUNTNAME FROM T_ABI_LAPP_SERVER_DATACENTER WHERE FDATACENTERUUID = ?", datacenterUUID);
	}

	@Test
	void setUpAtStartInstallsCachesFilesAndSettings() throws Exception {
		// A value set through the ehcache-code cache is visible through the global session, and
		// removing the same key through ehcache-token clears it there too, so both names reach the
		// store the starter installed.
		CacheServiceFactory.get("ehcache-code").set("code1", "v1");
		assertEquals("v1", SessionUtil.getGlobalSessionImpl().get("code1"));
		CacheServiceFactory.get("ehcache-token").remove("code1");
		assertNull(SessionUtil.getGlobalSessionImpl().get("code1"));

		// The directory property must be set before FileManagerUtil.getImpl is used, because the
		// uploaded file is looked up under <dir>/upload and moved to <dir>/lapp_thumbnail under
		// the returned name.
		System.setProperty("abi.file.dir", dir.toString());
		Files.createDirectories(dir.resolve("upload"));
		Files.write(dir.resolve("upload/up1.png"), new byte[] { 1, 2, 3 });
		IFileManager fileManager = FileManagerUtil.getImpl();
		String persistent = fileManager.convertToPersistentFile("up1.png");
		assertEquals(3, Files.size(dir.resolve("lapp_thumbnail").resolve(persistent)));
		assertFalse(Files.exists(dir.resolve("upload/up1.png")));
		// The default thumbnail name is returned unchanged rather than being moved.
		assertEquals("dashboard_thumbnail.png", fileManager.convertToPersistentFile("dashboard_thumbnail.png"));
		fileManager.deleteFile(persistent);
		assertFalse(Files.exists(dir.resolve("lapp_thumbnail").resolve(persistent)));

		// The setting comes back as a JSON string, hence the escaped quotes around 7.
		assertEquals("\"7\"", AbiHost.call("com.kingdee.abi.util.SystemPropertyUtil", "getString", "[\"abi.share.expiryDate\"]"));
		assertEquals(true, JSON.parseObject(AbiHost.call("kd.bos.mservice.abi.publish.lapp.IERPLappServcie", "getLappContext", "{\"appType\":\"yzj\"}"))
				.getJSONObject("data").getBoolean("private"));
	}

	@Test
	void gatewayBindsTheConvertedUserCreatesTheDataCentreOnceAndCallsTheController() {
		assertTrue(CustomStrategyRegistrar.getStrategy(ILappPrivateStrategy.class) instanceof LappPrivateStrategyImpl);
		String datacenterUUID = UUID.randomUUID().toString();
		// The same UUID is sent twice; the single row found afterwards shows the data centre is
		// created only on the first request.
		for (int i = 0; i < 2; i++) {
			// User type 1 with the prefixed base64 id resolves to the user "zhang", stored in the
			// session with userType WXQYH_USERID and the request's data-centre UUID.
			JSONObject response = request("/env/getYZJAppId", "lappUserId", "CONVERTERVERSION2_" + base64("zhang"), "lappUserType", "1",
					"datacenterUUID", datacenterUUID);
			assertEquals("app-7", response.getString("data"));
		}
		JSONArray datacenter = datacenter(datacenterUUID);
		assertEquals(1, datacenter.size());
		// Both columns are joined so one assertion checks product type and account name together.
		assertEquals("bos abi_account", datacenter.getJSONObject(0).getString("FPRODUCTTYPE") + " " + datacenter.getJSONObject(0).getString("FACCOUNTNAME"));
		JSONObject user = JSON.parseObject(SessionUtil.getGlobalSessionImpl().get("lappUser_zhang"));
		assertEquals("WXQYH_USERID", user.getString("userType"));
		assertEquals(datacenterUUID, user.getString("datacenterUUID"));
		// User type 0 with a matching appId passes third-party validation.
		assertEquals(true, request("/tools/validateThirdpartyInfo", "lappUserId", "open1", "lappUserType", "0", "appId", "app-7").getBoolean("data"));
	}

	@Test
	void withoutALightAppUserTheGatewayTakesThePlatformUsersAppIdAndTheSyncedDataCentre() {
		// With no lappUserId the gateway falls back to the platform user in this property. The
		// synced table is seeded only when empty and its first row is then read back, so the test
		// works whether or not a row already exists.
		System.setProperty("abi.user.wxqyhuserid", "wang");
		if (HostDB.query("SELECT FDATACENTERUUID FROM T_ABI_LAPP_DATACENTER").isEmpty()) {
			HostDB.execute("INSERT INTO T_ABI_LAPP_DATACENTER VALUES (?)", "dc-synced");
		}
		String synced = HostDB.query("SELECT FDATACENTERUUID FROM T_ABI_LAPP_DATACENTER").getJSONObject(0).getString("FDATACENTERUUID");
		assertEquals("app-7", request("/env/getYZJAppId", "appType", "wxqyh").getString("data"));
		assertEquals(synced, JSON.parseObject(SessionUtil.getGlobalSessionImpl().get("lappUser_wang")).getString("datacenterUUID"));
		// The synced UUID also ends up as exactly one server data-centre row.
		assertEquals(1, datacenter(synced).size());
	}

	@Test
	void badRequestsComeBackAsErrors() {
		// User type 9 is rejected with a wrapped parse exception, and no row exists for dc-x
		// afterwards, so the user is resolved before any data centre is created.
		assertEquals("java.lang.RuntimeException: com.kingdee.abi.lightapp.exception.PersistentModelParseException: unknown user type: 9",
				request("/env/getYZJAppId", "lappUserId", "open1", "lappUserType", "9", "datacenterUUID", "dc-x").getString("errorMsg"));
		assertTrue(datacenter("dc-x").isEmpty());
		// A path naming no known controller still returns a reply, with success false and a
		// NullPointerException in the message.
		JSONObject unknownController = request("/report/list", "lappUserId", "open1", "lappUserType", "0");
		assertEquals(false, unknownController.getBoolean("success"));
		assertTrue(unknownController.getString("errorMsg").contains("NullPointerException"));
		// A path with a single segment fails with ArrayIndexOutOfBoundsException.
		assertTrue(request("/env", "lappUserId", "open1").getString("errorMsg").contains("ArrayIndexOutOfBoundsException"));
	}
}
