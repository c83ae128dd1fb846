/*
 * Checks the behavior service that gathers usage context for an account. Scene data comes back on
 * every call, while the operating environment and the statistics come back only on the first
 * successful call per account. The tests also cover the statistic counters taken from theme,
 * publish and schema rows, the data-source types of pages stored in the user session, and the
 * platform version. Product settings are set once when the class loads, and per-test settings are
 * cleared after each test.
 */
package kd.bos.mservice.abi.common.behavior;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.kingdee.abi.common.lock.ILock;
import com.kingdee.abi.common.lock.LockFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;

class BehaviorServiceTest {
	private static final String SERVICE = "kd.bos.mservice.abi.common.behavior.BehaviorService";

	/**
	 * Properties that tests set and that clearSettings removes after each test, so one test's
	 * account, agent or version never reaches the next.
	 */
	private static final String[] SETTINGS = { "abi.user.account", "abi.user.agent", "abi.db.version", "abi.form.custom" };

	static {
		// The static block runs at class load, before the first app start in @BeforeEach.
		System.setProperty("abi.behavior.product.name", "ABI");
		System.setProperty("abi.behavior.product.version.prefix", "V");
		System.setProperty("abi.behavior.product.version", "1.0");
		System.setProperty("abi.behavior.bos.version", "5.0.0");
	}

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

	private static JSONObject context(String account) {
		System.setProperty("abi.user.account", account);
		JSONObject response = JSON.parseObject(AbiHost.call(SERVICE, "loadBehaviorContext", "{}"));
		assertEquals(true, response.getBoolean("success"));
		return response.getJSONObject("data");
	}

	private static Map<String, Integer> statistics(String account) {
		Map<String, Integer> stats = new HashMap<>();
		// Maps each stat name to its value. If a name repeated, its last value would be kept.
		for (Object data : context(account).getJSONObject("statisticLogResult").getJSONArray("data")) {
			JSONObject message = ((JSONObject) data).getJSONObject("message");
			stats.put(message.getString("stat"), message.getInteger("value"));
		}
		return stats;
	}

	private static void insert(String table, Object... values) {
		// Builds one placeholder per value, so three values give "?,?,?". The table argument
		// carries its own column list, and a null value is inserted as SQL NULL.
		DB.update(DBRoute.meta, "INSERT INTO " + table + " VALUES (" + String.join(",", Collections.nCopies(values.length, "?")) + ")", values);
	}

	@Test
	void contextCarriesSceneOnceEnvironmentAndStatisticsOnce() {
		System.setProperty("abi.db.version", "6.0.2");
		System.setProperty("abi.user.agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) Chrome/120.0.6099.71 Safari/537.36");
		JSONObject first = context("acc-scene");
		JSONObject scene = first.getJSONObject("userBehaviorSceneData").getJSONObject("message");
		assertEquals("100001,acc-scene,null", scene.getString("qingUserId"));
		// The database version 6.0.2 yields V6.0. The second call, with 1.5.0, yields the
		// configured V1.0 instead.
		assertEquals("V6.0", scene.getString("productVersion"));
		assertEquals("ABI", scene.getString("productName"));
		assertEquals("100001", scene.getString("ext2"));
		JSONObject env = first.getJSONObject("operatingEnvLogResult").getJSONArray("data").getJSONObject(0).getJSONObject("message");
		assertEquals("Chrome", env.getString("browser"));
		assertEquals("120.0.6099.71", env.getString("browserVersion"));
		assertEquals("Windows", env.getString("clientOS"));
		// The first call for an account carries 20 statistic entries.
		assertEquals(20, first.getJSONObject("statisticLogResult").getJSONArray("data").size());

		System.setProperty("abi.db.version", "1.5.0");
		JSONObject second = context("acc-scene");
		assertEquals("V1.0", second.getJSONObject("userBehaviorSceneData").getJSONObject("message").getString("productVersion"));
		// On a repeat call for the same account, both the environment and the statistics are left
		// out.
		assertNull(second.get("operatingEnvLogResult"));
		assertNull(second.get("statisticLogResult"));
	}

	@Test
	void statisticsLeavePresetsAndExamplesOut() {
		// Before and after use different accounts, because statistics come back only on an
		// account's first call.
		Map<String, Integer> before = statistics("acc-stat-before");
		insert("T_ABI_THEME (FID, FNAME, FTYPE, FUSERID)", "st-theme", "Sales", "0", "100001");
		insert("T_ABI_THEME (FID, FNAME, FTYPE, FUSERID)", "st-preset", "Preset", "0", "1");
		insert("T_ABI_THEME (FID, FNAME, FTYPE, FUSERID)", "st-example", "【示例】Orders", "0", "100001");
		insert("T_ABI_THEME (FID, FNAME, FTYPE, FUSERID)", "st-dsb", "Board", "1", "100001");
		insert("T_ABI_PUBLISH (FID, FTYPE, FSOURCE, FPATH, FOWNERID, FTAGID)", "st-menu", "0", "subject", null, "100001", "st-theme");
		insert("T_ABI_PUBLISH (FID, FTYPE, FSOURCE, FPATH, FOWNERID, FTAGID)", "st-menu-preset", "0", "subject", null, "1", "st-theme");
		insert("T_ABI_SASCHEMA (FID, FBIZTAG, FSCHEMATYPE)", "st-schema1", "st-theme", "1");
		insert("T_ABI_SASCHEMA (FID, FBIZTAG, FSCHEMATYPE)", "st-schema2", "bd_customer", "1");
		// Two references to the same schema are inserted, yet echartsSchemaNum grows by only 1.
		insert("T_ABI_SCHEMA_REF (FSCHEMAID, FREFTYPE)", "st-schema1", "1");
		insert("T_ABI_SCHEMA_REF (FSCHEMAID, FREFTYPE)", "st-schema1", "1");
		Map<String, Integer> after = statistics("acc-stat-after");
		String[] grown = { "themeNum", "dsbNum", "menuThemeNum", "themeSchemaNum", "embedSchemaNum", "echartsSchemaNum" };
		for (String stat : after.keySet()) {
			// Rows owned by user 1 and names with the 【示例】 prefix are not counted. Every stat
			// outside the six grown ones must stay unchanged.
			int expected = Arrays.asList(grown).contains(stat) ? 1 : 0;
			assertEquals(expected, after.get(stat) - before.get(stat), stat);
		}
	}

	@Test
	void dataSourceTypesOfTheOpenPages() {
		System.setProperty("abi.user.account", "acc-sources");
		System.setProperty("abi.form.custom", "my_form");
		insert("T_ABI_THEME (FID, FNAME, FTYPE, FUSERID)", "ds-preset", "Preset", "0", "1");
		insert("T_ABI_THEME (FID, FNAME, FTYPE, FUSERID)", "ds-own", "Own", "0", "100001");
		String[][] open = { { "p1", "theme", "themeId", "ds-preset" }, { "p2", "theme", "themeId", "ds-own" },
				{ "p3", "form", "bizTag", "my_form" }, { "p4", "form", "bizTag", "bd_customer" }, { "p5", "theme", "themeId", "gone" } };
		// Each page's data source is stored in the user session under "dataSource." plus the page
		// tag.
		for (String[] page : open) {
			String dataSource = "{\"@type\":\"" + page[1] + "\",\"" + page[2] + "\":\"" + page[3] + "\"}";
			AbiHost.call("com.kingdee.abi.common.session.UserSession", "set", JSON.toJSONString(new String[] { "dataSource." + page[0], dataSource }));
		}
		JSONObject types = JSON.parseObject(AbiHost.call(SERVICE, "loadDataSourceInfo", "{\"tags\":[\"p1\",\"p2\",\"p3\",\"p4\",\"p5\",\"p6\"]}"));
		// p1 is a theme owned by user 1 and p2 the account's own theme. p3 is the form named in
		// abi.form.custom and p4 any other form. p5 names a missing theme and p6 has no entry, so
		// both are left out.
		assertEquals("{\"p1\":\"PRESET_THEME\",\"p2\":\"THEME\",\"p3\":\"CUSTOM_EMBEDED\",\"p4\":\"STANDARD_EMBEDED\"}",
				JSON.toJSONString(types.getJSONObject("data"), SerializerFeature.MapSortField));
		// A request without tags reports success false.
		assertEquals(false, JSON.parseObject(AbiHost.call(SERVICE, "loadDataSourceInfo", "{}")).getBoolean("success"));
	}

	@Test
	void qingVersionComesFromThePlatformsProductRow() {
		DB.update(DBRoute.meta, "DELETE FROM T_BAS_INDUSTRY_VERSION", null);
		// With the version table empty, the answer falls back to abi.behavior.bos.version.
		assertEquals("\"5.0.0\"", AbiHost.call(SERVICE, "getQingVersion", ""));
		insert("T_BAS_INDUSTRY_VERSION", "other", "9.9.9");
		insert("T_BAS_INDUSTRY_VERSION", "cosmic_bos", "5.0.1");
		// Of several rows, only the cosmic_bos row gives the version.
		assertEquals("\"5.0.1\"", AbiHost.call(SERVICE, "getQingVersion", ""));
	}

	@Test
	void statisticsHeldByAnotherRequestAreLeftOutAndRetried() throws Exception {
		ExecutorService other = Executors.newSingleThreadExecutor();
		ILock lock = LockFactory.createLock("behavior.statistics.acc-locked.abi");
		// Another thread holds the account's statistics lock, whose key has the form
		// behavior.statistics.<account>.abi. The same thread releases it.
		other.submit(() -> lock.tryLock(0)).get();
		JSONObject held = context("acc-locked");
		other.submit(lock::unlock).get();
		other.shutdown();
		assertNotNull(held.get("userBehaviorSceneData"));
		assertNull(held.get("statisticLogResult"));
		// Statistics left out while the lock was held come back on the account's next call.
		assertNotNull(context("acc-locked").get("statisticLogResult"));
	}
}
