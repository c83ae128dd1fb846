/*
 * Tests the dashboard design, published, email-push and light-app-push edit services through
 * AbiHost. Rows are seeded once before all tests: groups dg1 to dg3, with dg2 owned by user 1 and
 * dg3 in another space, plus dashboard dd1 in dg1 and its publish, email config and push config,
 * all pointing at dd1. Rows inserted by one test stay for the others, so each test uses its own
 * ids. File, role and watermark settings are cleared after every test.
 */
package kd.bos.mservice.abi.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.dashboard.reference.AbstractRefHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;
import kd.bos.mservice.abi.HostDB;

class DashboardServiceTest {
	private static final String DESIGN = "kd.bos.mservice.abi.dashboard.DashboardService";

	private static final String PUBLISHED = "kd.bos.mservice.abi.dashboard.PublishedDsbEditService";

	private static final String EMAIL = "kd.bos.mservice.abi.dashboard.EmailPushDsbEditService";

	private static final String LAPP = "kd.bos.mservice.abi.dashboard.LappPushDsbEditService";

	@BeforeAll
	static void startAndSeed() {
		new ABIAppStarter().start();
		HostDB.execute("INSERT INTO T_ABI_THEME_GROUP (FID, FNAME, FSPACEID, FUSERID) VALUES (?,?,?,?),(?,?,?,?),(?,?,?,?)", "dg1", "财务分析D", "dsp1",
				"100001", "dg2", "示例D", "dsp1", "1", "dg3", "采购D", "dsp2", "100001");
		HostDB.execute("INSERT INTO T_ABI_THEME (FID, FNAME, FTYPE, FUSERID, FTHEMEGROUPID, FSPACEID) VALUES (?,?,?,?,?,?)", "dd1", "销售看板D", "1",
				"100001", "dg1", "dsp1");
		HostDB.execute("INSERT INTO T_ABI_PUBLISH (FID, FNAME, FTYPE, FSOURCE, FTAGID, FCREATORID, FSPACEID) VALUES (?,?,?,?,?,?,?)", "publish_dd1",
				"销售看板D", "0", "dashboard", "dd1", "100001", "dsp1");
		HostDB.execute("INSERT INTO T_ABI_PUB_EMAIL_CONF (FID, FNAME, FSOURCETYPE, FSPACEID, FTHEMEID) VALUES (?,?,?,?,?)", "dec1", "日报D", "dashboard",
				"dsp1", "dd1");
		HostDB.execute("INSERT INTO T_ABI_PUSH_CONFIG_INFO (FID, FNAME, FSPACEID, FTHEMEID) VALUES (?,?,?,?)", "dlc1", "推送D", "dsp1", "dd1");
	}

	@AfterEach
	void clearSettings() {
		System.clearProperty("abi.user.roles");
		System.clearProperty("abi.file.dir");
		System.clearProperty("abi.watermark.dsb_page");
	}

	private static JSONObject call(String className, String method, Object params) {
		// Strings are sent as they are; any other parameter object is serialized to JSON first.
		return JSON.parseObject(AbiHost.call(className, method, params instanceof String ? (String) params : JSON.toJSONString(params)));
	}

	private static JSONObject refresh(String className, String refToId, String... more) {
		// The ref is itself a JSON string nested as a value, and tag repeats refToId. The extra
		// arguments are read as key, value pairs: ("dashboardUniqueId", "publish_pn") adds one
		// key.
		JSONObject params = new JSONObject().fluentPut("ref", "{\"refType\":\"appmenu\",\"refToId\":\"" + refToId + "\"}").fluentPut("tag", refToId);
		for (int i = 0; i < more.length; i += 2) {
			params.put(more[i], more[i + 1]);
		}
		return call(className, "refreshData", params);
	}

	@Test
	void refreshAnswersTheProgressOfTheTagOrNothingWhenItGoesOnInTheBackground() {
		assertEquals("dd1", refresh(DESIGN, "dd1").getJSONObject("data").getString("tag"));
		// A runtime refresh handled in the background answers the literal "null".
		assertEquals("null", AbiHost.call("kd.bos.mservice.abi.dashboard.RuntimeDashboardService", "refreshData",
				"{\"ref\":\"{\\\"refType\\\":\\\"appmenu\\\"}\",\"dealProgresss\":\"true\"}"));
		// Refreshing a publish id with no row gives 1701.
		assertEquals(1701, refresh(PUBLISHED, "publish_gone").getIntValue("errorCode"));
	}

	@Test
	void publishPermissionFollowsSpaceViewersRolesLabelsAndLightAppPushes() {
		// The current user gets role dr1. Each publish below tests one route to permission: the
		// space equal to the user id, a role viewer, label DL1 targeting dr1 in the Dashboard
		// scene, and a type 2 publish with a light-app analysis row.
		System.setProperty("abi.user.roles", "dr1");
		HostDB.execute("INSERT INTO T_ABI_PUBLISH (FID, FNAME, FTYPE, FSOURCE, FCREATORID, FSPACEID) VALUES (?,?,?,?,?,?),(?,?,?,?,?,?),(?,?,?,?,?,?),"
				+ "(?,?,?,?,?,?),(?,?,?,?,?,?),(?,?,?,?,?,?),(?,?,?,?,?,?)", "publish_po", "o", "0", "dashboard", "200001", "100001", "publish_pr", "r", "0",
				"dashboard", "200001", "dsp1", "publish_pl", "l", "0", "dashboard", "200001", "dsp1", "publish_pn", "n", "0", "dashboard", "100001", "dsp1",
				"publish_pp", "p", "2", "dashboard", "200001", "dsp1", "publish_pe", "e", "0", "subject", "200001", "dsp1", "publish_pu", "u", "0",
				"dashboard", "1", "dsp1");
		HostDB.execute("INSERT INTO T_ABI_PERMPUBLISH (FPUBLISHID, FTYPE, FVIEWERID) VALUES (?,?,?),(?,?,?),(?,?,?),(?,?,?),(?,?,?)", "publish_pr", "1",
				"dr1", "publish_pl", "4", "DL1", "publish_pn", "0", "300001", "publish_pu", "0", "100001", "publish_pe", "4", "DL1");
		HostDB.execute("INSERT INTO T_ABI_PUBLISH_PERM_TARGET (FPERMLABELID, FTARGETID, FTARGETTYPE) VALUES (?,?,?)", "DL1", "dr1", 1);
		HostDB.execute("INSERT INTO T_ABI_PUBLISH_PERM_OPERATE (FPERMLABELID, FSCENETYPE) VALUES (?,?)", "DL1", "Dashboard");
		HostDB.execute("INSERT INTO T_ABI_LAPP_ANALYSIS (FID, FNAME, FPUBLISHID) VALUES (?,?,?)", "dan1", "p", "publish_pp");
		for (String allowed : new String[] { "publish_po", "publish_pr", "publish_pl", "publish_pp" }) {
			assertTrue(refresh(DESIGN, allowed).getBooleanValue("success"), allowed);
		}
		for (String refused : new String[] { "publish_pn", "publish_pe", "publish_pu" }) {
			// Refused cases: a publish created by the user but viewed only by 300001, a subject
			// publish with the same label, and a user-1 publish that names the user as viewer.
			assertEquals(2310003, refresh(DESIGN, refused).getIntValue("errorCode"), refused);
		}
		assertEquals("no permission on the publish of demo", refresh(DESIGN, "publish_pn").getString("errorMsg"));
		// The runtime service checks dashboardUniqueId, so a refused unique id fails even though
		// the refToId is allowed.
		assertEquals(2310003, refresh("kd.bos.mservice.abi.dashboard.RuntimeDashboardService", "publish_po", "dashboardUniqueId", "publish_pn")
				.getIntValue("errorCode"));
	}

	@Test
	void designerBrowsesAppMenusAndTheirSubjectPublications() {
		HostDB.execute("INSERT INTO T_META_BIZCLOUD (FID, FNAME) VALUES (?,?)", "dc1", "财务云D");
		HostDB.execute("INSERT INTO T_META_BIZAPP (FID, FNAME) VALUES (?,?)", "da1", "总账D");
		HostDB.execute("INSERT INTO T_META_APPMENU (FID, FAPPID, FNAME) VALUES (?,?,?)", "dm1", "da1", "账簿D");
		// One subject publish and one dashboard publish are saved onto the same app menu.
		for (String source : new String[] { "subject", "dashboard" }) {
			call("kd.bos.mservice.abi.publish.appmenu.AppMenuService", "savePublish", new JSONObject().fluentPut("tag", "dd1").fluentPut("publishInfo",
					new JSONObject().fluentPut("name", source + "D").fluentPut("path", "{\"cloudId\":\"dc1\",\"appId\":\"da1\",\"appMenuId\":\"dm1\"}")
							.fluentPut("publishTargetType", 0).fluentPut("publishSourceType", source).fluentPut("tagId", "dd1")));
		}
		JSONArray publications = call(PUBLISHED, "loadAppmenuPublish", new JSONObject().fluentPut("cloudId", "dc1").fluentPut("appId", "da1")
				.fluentPut("appMenuId", "dm1")).getJSONArray("data");
		// Only the subject publication is listed for the menu.
		assertEquals(1, publications.size());
		assertEquals("demo", publications.getJSONObject(0).getString("publishPersonName"));
		assertEquals("subjectD", publications.getJSONObject(0).getJSONObject("publishAppMenuBO").getString("qingMenuName"));
		assertTrue(call(EMAIL, "loadAppMenuTree", "{}").getJSONObject("data").toJSONString().contains("\"displayName\":\"账簿D\""));
	}

	@Test
	void editedPublishedOrPushedDashboardSyncsBack(@TempDir Path dir) throws Exception {
		System.setProperty("abi.file.dir", dir.toString());
		String model = "{\"references\":[{\"refType\":\"appmenu\",\"refToId\":\"publish_dd1\"}]}";
		assertTrue(call(PUBLISHED, "syncModelToDsbSource", new JSONObject().fluentPut("dashboardUniqueId", "publish_dd1").fluentPut("model", model))
				.getBooleanValue("data"));
		// The model file is named after the dashboard's tag dd1, not the publish id, and holds the
		// model unchanged.
		assertEquals(model, new String(Files.readAllBytes(dir.resolve("dashboard_model/dd1.json")), "UTF-8"));
		assertEquals(2, AbstractRefHandler.getAllReferences().stream().filter(ref -> "publish_dd1".equals(ref.getRefToId())).count());

		assertTrue(call(EMAIL, "syncModelToNewDsb", new JSONObject().fluentPut("configId", "dec1").fluentPut("dsbModel", "{}").fluentPut("model",
				"{\"themeName\":\"副本D\",\"themeGroupID\":\"dg1\",\"themeType\":\"1\"}")).getBooleanValue("data"));
		// The copy created from the email config takes the config's space and the current user
		// 100001, which the model does not carry.
		JSONArray copies = HostDB.query("SELECT FSPACEID, FUSERID FROM T_ABI_THEME WHERE FNAME = ?", "副本D");
		assertEquals("[{\"FSPACEID\":\"dsp1\",\"FUSERID\":\"100001\"}]", copies.toJSONString());

		JSONArray groups = call(PUBLISHED, "listUnpresetThemeGroup", "{\"spaceId\":\"dsp1\"}").getJSONArray("data");
		// Only dg1 is listed, since dg2 belongs to user 1 and dg3 lies in another space.
		assertEquals(1, groups.size());
		assertEquals("财务分析D", groups.getJSONObject(0).getString("themeGroupName"));
		assertTrue(call(LAPP, "checkResourceLockStatus", "{\"configId\":\"dlc1\"}").getJSONObject("data").getBooleanValue("locked"));
		assertEquals("dsp1", call(EMAIL, "checkEmailConfigsExist", "{\"configId\":\"dec1\"}").getJSONObject("data").getString("spaceId"));
		assertEquals(2001, call(PUBLISHED, "checkPublishExist", "{\"dashboardUniqueId\":\"publish_none\"}").getIntValue("errorCode"));
		// A missing publish and a missing push config both give 2001.
		assertEquals(2001, call(LAPP, "syncModelToDsbSource", "{\"configId\":\"none\",\"model\":\"{}\"}").getIntValue("errorCode"));
	}

	@Test
	void resourceLockIsTakenOnlyWhenFreeAndTheProbeLeavesNoLock() {
		String lock = "{\"groupId\":\"theme-dashboard-design-scene\",\"resourceId\":\"dd1\"}";
		assertTrue(call(DESIGN, "tryAddResourceLock", lock).getBooleanValue("data"));
		// A second attempt fails while the first lock on dd1 is held.
		assertFalse(call(DESIGN, "tryAddResourceLock", lock).getBooleanValue("data"));
		// The lock probe reports false while the design lock on dd1 is held and true once it is
		// closed. tryAddResourceLock succeeds right after a probe, so probing leaves nothing
		// locked.
		assertFalse(call(EMAIL, "checkResourceLockStatus", "{\"configId\":\"dec1\"}").getJSONObject("data").getBooleanValue("locked"));
		call(DESIGN, "closeResourceLock", lock);
		assertTrue(call(PUBLISHED, "checkResourceLockStatus", "{\"dashboardUniqueId\":\"publish_dd1\"}").getJSONObject("data").getBooleanValue("locked"));
		assertTrue(call(DESIGN, "tryAddResourceLock", lock).getBooleanValue("data"));
		call(DESIGN, "closeResourceLock", lock);
	}

	@Test
	void dataDetailPreferencesComeFromTheSettings() {
		// MERGE keyed on FKEY replaces any earlier value, so the row stays single. The value is
		// stored as UTF-8 bytes.
		HostDB.execute("MERGE INTO T_ABI_CONFIG (FKEY, FVALUE) KEY (FKEY) VALUES (?, STRINGTOUTF8(?))", "DataDetail_FieldOrder", "amount,region");
		JSONObject preferences = call(DESIGN, "getSystemPreferencesParams", "{}").getJSONObject("data");
		assertEquals("amount,region", preferences.getString("DataDetail_FieldOrder"));
		// DataDetail_ShowAllFields is present in the answer even though the test never sets it.
		assertTrue(preferences.containsKey("DataDetail_ShowAllFields"));
	}

	@Test
	void watermarkIsThatOfThePagesFormElseOfTheDashboardPage() {
		System.setProperty("abi.watermark.dsb_page", "机密");
		// The list view dp1 uses form dsb_page, whose watermark text comes from
		// abi.watermark.dsb_page.
		AbiHost.call("kd.bos.mvc.SessionManager", "openListView", "{\"pageId\":\"dp1\",\"formId\":\"dsb_page\",\"title\":\"t\"}");
		JSONArray marks = call(DESIGN, "getWaterMark", "{\"pageId\":\"dp1\"}").getJSONArray("data");
		assertEquals("机密", marks.getJSONObject(0).getString("text"));
		assertEquals("pc_main_console", marks.getJSONObject(1).getString("formId"));
		// Without a pageId, the published service returns the watermark of qing_iframe_page.
		assertEquals("qing_iframe_page", call(PUBLISHED, "getWaterMark", "{}").getJSONArray("data").getJSONObject(0).getString("formId"));
	}
}
