/*
 * Tests the app-menu publish target through AbiHost.call. It covers saving publications under
 * cloud/app/menu paths, the menu tree, the per-app menu, listing and paging, preset rules,
 * overwrite, update and delete, export and import, dashboard references, saved order, and
 * file-resource paths. Setup starts the app once and merges cloud, app, menu and theme rows whose
 * names end in T, shared by every test. The current user, admin flag, roles and file dir are
 * system properties set within tests and cleared after each one, and each test uses its own user
 * id, also passed as spaceId, to keep its publications apart.
 */
package kd.bos.mservice.abi.publish.appmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.common.ref.model.RefTypeEnum;
import com.kingdee.abi.dashboard.reference.impl.RefHandlerFactory;
import com.kingdee.abi.imexport.exporter.common.publishtarget.PublishExporterFactory;
import com.kingdee.abi.publish.PublishManageDomainFactory;
import com.kingdee.abi.publish.PublishServcieFactory;
import com.kingdee.abi.publish.target.PublishTargetDomainFactory;
import com.kingdee.abi.publish.target.PublishTargetImexportDomainFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;
import kd.bos.mservice.abi.imexport.exporter.AppmenuExporter;
import kd.bos.mservice.abi.publish.appmenu.domain.AppMenuManageDomain;
import kd.bos.mservice.abi.publish.appmenu.domain.AppMenuPublishTargetDomain;
import kd.bos.mservice.abi.publish.appmenu.domain.AppMenuPublishTargetImexportDomain;
import kd.bos.mservice.abi.publish.appmenu.refhandler.AppMenuRefHandler;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

class AppMenuServiceTest {
	private static final String SERVICE = "kd.bos.mservice.abi.publish.appmenu.AppMenuService";

	/**
	 * Handler target string including the ["appmenu"] suffix, used for the reference calls.
	 */
	private static final String REF_HANDLER = "kd.bos.mservice.abi.publish.appmenu.refhandler.AppMenuRefHandler[\"appmenu\"]";

	private static final String SWITCH_HANDLER = "kd.bos.mservice.abi.publish.appmenu.refhandler.AppMenuSwitchPathAndIdHandler";

	@BeforeAll
	static void startAndSeedPlatform() throws Exception {
		new ABIAppStarter().start();
		// MERGE with KEY(FID) upserts, so setup does not fail on rows that already exist.
		sql("MERGE INTO T_META_BIZCLOUD (FID, FNAME) KEY(FID) VALUES (?,?),(?,?)", "tc1", "财务云T", "tc2", "供应链云T");
		sql("MERGE INTO T_META_BIZAPP (FID, FNAME) KEY(FID) VALUES (?,?),(?,?),(?,?)", "ta1", "总账T", "ta2", "报表T", "ta3", "采购T");
		// Menus tm1 and tm11 both belong to app ta1; paths use tm11 as the second-level menu below
		// tm1.
		sql("MERGE INTO T_META_APPMENU (FID, FAPPID, FNAME) KEY(FID) VALUES (?,?,?),(?,?,?),(?,?,?)", "tm1", "ta1", "账簿T", "tm11", "ta1", "月报T",
				"tm2", "ta1", "凭证T");
		sql("MERGE INTO T_ABI_THEME_GROUP (FID, FNAME) KEY(FID) VALUES (?,?)", "tg1", "财务分析T");
		// Two themes in one group. Publications use tt1 as their tag, and the import test
		// retargets to tt2.
		sql("MERGE INTO T_ABI_THEME (FID, FNAME, FTYPE, FTHEMEGROUPID) KEY(FID) VALUES (?,?,?,?),(?,?,?,?)", "tt1", "费用主题T", "0", "tg1", "tt2",
				"收入主题T", "0", "tg1");
	}

	@AfterEach
	void clearSettings() {
		System.clearProperty("abi.user.id");
		System.clearProperty("abi.user.admin");
		System.clearProperty("abi.user.roles");
		System.clearProperty("abi.file.dir");
	}

	/**
	 * Runs SQL through the shared executor to seed rows that no service call creates.
	 */
	private static void sql(String sql, Object... params) throws Exception {
		DBExecutorImpl.getInstance().execute(sql, params);
	}

	/**
	 * Switches the current user by system property; clearSettings removes it after each test.
	 */
	private static void asUser(String userId) {
		System.setProperty("abi.user.id", userId);
	}

	/**
	 * Builds the path JSON with keys in insertion order. It always has cloudId and appId, then
	 * appMenuId when given, and both appMenuId and appMenuId2 when appMenuId2 is set. For example,
	 * path("tc1","ta1","tm1",null) gives {"cloudId":"tc1","appId":"ta1","appMenuId":"tm1"}.
	 */
	private static String path(String cloudId, String appId, String appMenuId, String appMenuId2) {
		JSONObject path = new JSONObject(true).fluentPut("cloudId", cloudId).fluentPut("appId", appId);
		return (appMenuId2 != null ? path.fluentPut("appMenuId", appMenuId).fluentPut("appMenuId2", appMenuId2)
				: appMenuId != null ? path.fluentPut("appMenuId", appMenuId) : path).toJSONString();
	}

	/**
	 * A String is sent as it is, while any other object is serialised to JSON; the reply is parsed
	 * as an object.
	 */
	private static JSONObject call(String className, String method, Object params) {
		return JSON.parseObject(AbiHost.call(className, method, params instanceof String ? (String) params : JSON.toJSONString(params)));
	}

	private static JSONObject call(String method, Object params) {
		return call(SERVICE, method, params);
	}

	/**
	 * Alternating keys and values into an ordered JSON object; keys must be Strings and come in
	 * pairs.
	 */
	private static JSONObject params(Object... keysAndValues) {
		JSONObject params = new JSONObject(true);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}

	/**
	 * Publication info with target type 0, the app menu. schemaId is s- plus the name, so each
	 * name gets its own schema.
	 */
	private static JSONObject publishInfo(String name, String path, String source, String tag) {
		return params("name", name, "path", path, "publishTargetType", 0, "publishSourceType", source, "tagId", tag, "schemaId", "s-" + name);
	}

	private static JSONObject save(JSONObject publishInfo, boolean overwrite) {
		// overwrite is sent as the string true or false, and the tag is the info's tagId.
		return call("savePublish", params("tag", publishInfo.getString("tagId"), "overwrite", String.valueOf(overwrite), "publishInfo", publishInfo));
	}

	/**
	 * Asserts that the save succeeded and returns the new publication id from data.
	 */
	private static String save(String name, String path, String source, String tag) {
		JSONObject response = save(publishInfo(name, path, source, tag), false);
		assertTrue(response.getBooleanValue("success"), response.toJSONString());
		return response.getString("data");
	}

	/**
	 * Takes one field from each item; every item must be a JSON object.
	 */
	private static List<String> names(JSONArray items, String key) {
		return items.stream().map(item -> ((JSONObject) item).getString(key)).collect(Collectors.toList());
	}

	@Test
	void startRegistersTheAppMenuTargetForTypeZero() throws Exception {
		// After start, type 0 must map to the app-menu classes in every factory, and both appmenu
		// and appmenu_qing references go to the same handler.
		assertEquals(AppMenuService.class, PublishServcieFactory.getPublishServcie(0));
		assertTrue(PublishManageDomainFactory.getPublishManageDomain(0, null, null, null, null) instanceof AppMenuManageDomain);
		assertTrue(PublishTargetDomainFactory.getPublishTargetDomain(0, null, null, null, null) instanceof AppMenuPublishTargetDomain);
		assertTrue(PublishTargetImexportDomainFactory.getPublishTargetDomain(0, null, null, null, null) instanceof AppMenuPublishTargetImexportDomain);
		assertTrue(RefHandlerFactory.getRefHandler(RefTypeEnum.appmenu) instanceof AppMenuRefHandler);
		assertTrue(RefHandlerFactory.getRefHandler(RefTypeEnum.appmenu_qing) instanceof AppMenuRefHandler);
		assertTrue(PublishExporterFactory.getExporter(0) instanceof AppmenuExporter);
	}

	@Test
	void treeShowsTheMenusOfTheSpacesPublicationsByName() {
		asUser("710001");
		// Three publications under cloud tc1: two under app ta1 (menu tm1, and tm11 below it) and
		// one directly on app ta2.
		save("树A", path("tc1", "ta1", "tm1", null), "subject", "tt1");
		save("树B", path("tc1", "ta1", "tm1", "tm11"), "subject", "tt1");
		save("树C", path("tc1", "ta2", null, null), "dashboard", "tt1");
		JSONObject root = call("getAppMenuTree", params("spaceId", "710001")).getJSONObject("data");
		JSONArray clouds = root.getJSONArray("children");
		// Only tc1 appears, so clouds with no publication for the space are left out.
		assertEquals(1, clouds.size());
		assertEquals("财务云T", clouds.getJSONObject(0).getString("displayName"));
		JSONArray apps = clouds.getJSONObject(0).getJSONArray("children");
		assertEquals(2, apps.size());
		// Apps are looked up by appId, so the test does not depend on their order.
		JSONObject ledger = apps.getJSONObject(names(apps, "appId").indexOf("ta1"));
		assertEquals("总账T", ledger.getString("displayName"));
		JSONObject menu = ledger.getJSONArray("children").getJSONObject(0);
		assertEquals("账簿T", menu.getString("displayName"));
		JSONObject leaf = menu.getJSONArray("children").getJSONObject(0);
		assertEquals("月报T", leaf.getString("displayName"));
		assertEquals("leaf", leaf.getString("type"));
		// ta2 is present but has no children, because its publication sits on the app itself.
		assertTrue(apps.getJSONObject(names(apps, "appId").indexOf("ta2")).getJSONArray("children").isEmpty());
	}

	@Test
	void appQingMenuHasTheUsersOwnAndViewablePublications() throws Exception {
		asUser("720002");
		// User 720002 saves three publications under ta3; only Y and Z are granted to the next
		// user.
		String byRole = save("菜单Y", path("tc2", "ta3", null, null), "subject", "tt1");
		String byLabel = save("菜单Z", path("tc2", "ta3", null, null), "subject", "tt1");
		save("菜单W", path("tc2", "ta3", null, null), "subject", "tt1");
		// Y is granted to role r72 with type 1 and Z to label L72 with type 4; W is granted to no
		// one.
		sql("INSERT INTO T_ABI_PERMPUBLISH (FPUBLISHID, FVIEWERID, FTYPE) VALUES (?,?,?),(?,?,?)", byRole, "r72", "1", byLabel, "L72", "4");
		// Label L72 targets user 720001 with target type 0 and has operation scene Longer.
		sql("INSERT INTO T_ABI_PUBLISH_PERM_TARGET (FPERMLABELID, FTARGETTYPE, FTARGETID) VALUES (?,?,?)", "L72", 0, "720001");
		sql("INSERT INTO T_ABI_PUBLISH_PERM_OPERATE (FPERMLABELID, FSCENETYPE) VALUES (?,?)", "L72", "Longer");
		sql("INSERT INTO T_ABI_SASCHEMA (FID, FBIZTAG, FSOURCE) VALUES (?,?,?)", "sa72", byLabel, "0");
		asUser("720001");
		// The viewer holds role r72, so Y is visible through the role and Z through the label.
		System.setProperty("abi.user.roles", "r72");
		String own = save("菜单X", path("tc2", "ta3", null, null), "subject", "tt1");
		JSONArray menus = JSON.parseArray(call("getAppQingMenu", params("appId", "ta3")).getString("data"));
		// The menu lists the viewer's own X first, then Y and Z, and leaves W out.
		assertEquals(Arrays.asList("菜单X", "菜单Y", "菜单Z"), names(menus, "qingMenuName"));
		// Each entry opens form qing_analysis_app_menu with the publish id and the viewer's user
		// id as parameters.
		JSONObject formParams = menus.getJSONObject(0).getJSONObject("formParams");
		assertEquals(own, formParams.getString("publishId"));
		assertEquals("720001", formParams.getString("userId"));
		assertEquals("qing_analysis_app_menu", menus.getJSONObject(0).getString("formNumber"));
	}

	@Test
	void publicationsAreListedSearchedCountedAndPaged() {
		asUser("730001");
		// Three publications under menu tm2, two of them with names containing 年度.
		String first = save("季度费用", path("tc1", "ta1", "tm2", null), "subject", "tt1");
		save("年度费用", path("tc1", "ta1", "tm2", null), "subject", "tt1");
		save("年度收入", path("tc1", "ta1", "tm2", null), "dashboard", "tt2");
		JSONArray all = call("loadAllPublishInfos", params()).getJSONArray("data");
		assertEquals(3, all.size());
		// pathText joins the display names of cloud, app and menu with slashes.
		assertEquals("财务云T/总账T/凭证T", all.getJSONObject(0).getString("pathText"));
		// The search 年度 matches two publications; page 2 with page size 1, sorted by name
		// ascending, holds only 年度费用. totalRow counts all matches, not just the page.
		JSONObject page = call("loadAllPublishInfosByPagination", params("cloudId", "tc1", "appId", "ta1", "appMenuId", "tm2", "targetPage", "2",
				"pageSize", "1", "searchText", "年度", "sortField", "name", "sortOrder", "asc", "spaceId", "730001")).getJSONObject("data");
		assertEquals(2, page.getIntValue("totalRow"));
		assertEquals(Arrays.asList("年度费用"), names(page.getJSONArray("infos"), "name"));
		assertEquals("demo", page.getJSONArray("infos").getJSONObject(0).getString("modifierName"));
		JSONObject dashboards = call("loadAllPublishInfosByPagination", params("cloudId", "tc1", "appId", "ta1", "appMenuId", "tm2", "targetPage", "1",
				"pageSize", "10", "currentType", "dashboard", "spaceId", "730001")).getJSONObject("data");
		// currentType dashboard keeps only publications whose source is a dashboard.
		assertEquals(Arrays.asList("年度收入"), names(dashboards.getJSONArray("infos"), "name"));
		// Hit counts are keyed by cloud, app and menu ids joined without a separator, so tc1ta1tm2
		// maps to 2.
		assertEquals("{\"tc1ta1tm2\":2}", call("loadHitNumberOfAllPath", params("searchText", "年度", "spaceId", "730001")).getString("data"));
		String byPath = params("cloudId", "tc1", "appId", "ta1", "appMenuId", "tm2", "pageSize", "3", "spaceId", "730001").toJSONString();
		// In pages of 3 under tm2, the first publication is on page 1, and an unknown id yields 2.
		assertEquals(1, call("loadPageIndexByPublishId", JSON.parseObject(byPath).fluentPut("publishId", first)).getIntValue("data"));
		assertEquals(2, call("loadPageIndexByPublishId", JSON.parseObject(byPath).fluentPut("publishId", "gone")).getIntValue("data"));
	}

	@Test
	void presetCheckFollowsTheAdminRole() {
		// Without the admin property the user is not in the admin role; setting abi.user.admin to
		// true flips the answer.
		assertFalse(call("checkPresetPermission", params()).getJSONObject("data").getBooleanValue("isCurrentUserInQingAdminRole"));
		System.setProperty("abi.user.admin", "true");
		assertTrue(call("checkPresetPermission", params()).getJSONObject("data").getBooleanValue("isCurrentUserInQingAdminRole"));
	}

	@Test
	void presetPublicationsStayOutOfOtherViewsUnlessAdmin() {
		asUser("770001");
		System.setProperty("abi.user.admin", "true");
		// ownerId 1 is set on a publication saved while the admin flag is on; the test treats it
		// as a preset.
		JSONObject preset = publishInfo("预置P", path("tc2", "ta3", "tm2", null), "subject", "tt1").fluentPut("ownerId", "1");
		assertTrue(save(preset, false).getBooleanValue("success"));
		// As admin, showAll includes the preset's cloud, and the preset hit count is 1 under
		// tc2ta3tm2.
		assertTrue(call("getAppMenuTree", params("showAll", "true")).toJSONString().contains("供应链云T"));
		assertEquals("{\"tc2ta3tm2\":1}", call("loadHitNumberOfAllPath", params("isPresetPublish", "true")).getString("data"));
		System.clearProperty("abi.user.admin");
		// Once the admin flag is gone, the tree no longer shows the tm2 node under tc2 and the
		// preset count map is empty.
		assertFalse(call("getAppMenuTree", params("showAll", "true")).toJSONString().contains("\"tm2\",\"appMenuId2\":null,\"children\":[],\"cloudId\":\"tc2\""));
		assertEquals("{}", call("loadHitNumberOfAllPath", params("isPresetPublish", "true")).getString("data"));
	}

	@Test
	void saveOverwriteUpdateAndDeleteKeepTheMenuRowInStep() {
		asUser("740001");
		JSONObject info = publishInfo("销售分析", path("tc1", "ta2", null, null), "subject", "tt1");
		String id = save(info, false).getString("data");
		// Saving the same info again without overwrite fails with 2310001; with overwrite it
		// answers the original id.
		JSONObject duplicate = save(info, false);
		assertFalse(duplicate.getBooleanValue("success"));
		assertEquals(2310001, duplicate.getIntValue("errorCode"));
		assertEquals(id, save(info, true).getString("data"));
		String other = save("销售明细", path("tc1", "ta2", null, null), "subject", "tt1");
		// updatePublish renames and moves in one call, and the returned pathText follows the new
		// path.
		JSONObject moved = call("updatePublish", params("tag", "tt1", "publishInfo", params("id", id, "name", "销售月报", "path", path("tc1", "ta1", "tm1", null))));
		assertEquals("销售月报", moved.getJSONObject("data").getString("name"));
		assertEquals("财务云T/总账T/账簿T", moved.getJSONObject("data").getString("pathText"));
		// Moving another publication to a name already used at that path fails with the same code,
		// 2310001.
		JSONObject clash = call("updatePublish", params("tag", "tt1", "publishInfo", params("id", other, "name", "销售月报", "path", path("tc1", "ta1", "tm1", null))));
		assertEquals(2310001, clash.getIntValue("errorCode"));
		assertTrue(call("deletePublish", params("publishId", id)).getBooleanValue("success"));
		// After delete, menu tm1 lists nothing, and the app menu of ta2 keeps only the other
		// publication.
		assertEquals("[]", call("loadPublishInfos", params("cloudId", "tc1", "appId", "ta1", "appMenuId", "tm1")).getString("data"));
		assertEquals(Arrays.asList("销售明细"), names(JSON.parseArray(call("getAppQingMenu", params("appId", "ta2")).getString("data")), "qingMenuName"));
	}

	@Test
	void exportedPackageImportsIntoAnotherSpaceOnce(@TempDir Path folder) {
		// Exported files go to the per-test temp folder that JUnit supplies.
		System.setProperty("abi.file.dir", folder.toString());
		asUser("750001");
		String id = save("导出分析", path("tc1", "ta1", "tm1", null), "subject", "tt1");
		JSONObject exported = call("exportPublish", params("publishId", id)).getJSONObject("data");
		assertEquals("财务云T/总账T/账簿T", exported.getJSONObject("publishTarget").getString("pathName"));
		asUser("750002");
		// Imports as another user, retargeted to theme tt2 and placed in the user name space.
		JSONObject importParams = params("file", exported.getString("file"), "targetType", "0", "themeId", "tt2", "themeType", "0", "nameSpace", "user");
		JSONObject imported = call("importPublish", importParams).getJSONObject("data");
		// The imported map is keyed by name space, the path JSON and the name, joined with
		// slashes, so the path string must match the key order that path() produces.
		String newId = imported.getJSONObject("imported").getString("user/" + path("tc1", "ta1", "tm1", null) + "/导出分析");
		JSONArray listed = call("loadPublishInfos", params("cloudId", "tc1", "appId", "ta1", "appMenuId", "tm1")).getJSONArray("data");
		assertEquals(newId, listed.getJSONObject(0).getString("id"));
		assertEquals("收入主题T", listed.getJSONObject(0).getString("publishSourceName"));
		// Importing the same file again imports nothing and reports a conflict with a readable
		// path.
		JSONObject again = call("importPublish", importParams).getJSONObject("data");
		assertTrue(again.getJSONObject("imported").isEmpty());
		assertEquals("应用菜单 : 财务云T/总账T/账簿T/导出分析", again.getJSONArray("conflicts").getJSONObject(0).getString("publishPath"));
	}

	@Test
	void dashboardReferencesFollowThePublication() {
		asUser("780001");
		// The reference is saved before the publication exists, so it points at a group path and
		// name rather than an id.
		String refPath = params("groupName", path("tc1", "ta2", null, null), "name", "引用分析", "nameSpace", "user").toJSONString();
		AbiHost.call(REF_HANDLER, "saveOrUpdateReference", new JSONArray().fluentAdd("dsb78").fluentAdd(params("refType", "appmenu", "refToId", refPath)).toJSONString());
		String id = save("引用分析", path("tc1", "ta2", null, null), "subject", "tt1");
		// Saving a publication at that path and name makes the reference carry its id.
		assertTrue(AbiHost.call(REF_HANDLER, "getAllReferences", "").contains("\"refToId\":\"" + id + "\""));
		assertEquals("\"财务云T/报表T/引用分析\"", AbiHost.call(REF_HANDLER, "loadRefFullPath", "[{\"refToId\":\"" + id + "\"},\"780001\"]"));
		assertTrue(call("deletePublish", params("publishId", id)).getBooleanValue("success"));
		// Deleting the publication turns the reference back into its path form.
		assertTrue(AbiHost.call(REF_HANDLER, "getAllReferences", "").contains(JSON.toJSONString(refPath)));
		String board = save("引用看板", path("tc1", "ta2", null, null), "dashboard", "tt1");
		String boardPath = AbiHost.call(SWITCH_HANDLER, "switchRefIdToPath", "[\"" + board + "\",\"780001\"]");
		// Converting an id to a path and back yields the original id.
		assertEquals("\"" + board + "\"", AbiHost.call(SWITCH_HANDLER, "switchRefPathToId", "[" + boardPath + ",\"780001\"]"));
	}

	@Test
	void designerTreeAndPublicationsFollowTheSavedOrder() throws Exception {
		asUser("760001");
		String hidden = save("隐藏Q", path("tc1", "ta1", "tm1", null), "subject", "tt1");
		save("显示Q", path("tc1", "ta2", null, null), "bill", "tt1");
		// Order rows for user 760001. The tree is expected to put 报表T before 总账T and to leave 隐藏Q
		// out of the publish list; 隐藏Q's row carries true as its last value.
		sql("INSERT INTO T_ABI_WORKBENCH_PUB_ORDER VALUES (?,?,?,?,?),(?,?,?,?,?),(?,?,?,?,?)", "760001", "0", "tc1/ta2", 0, false, "760001", "0",
				"tc1/ta1", 1, false, "760001", "1", hidden, 0, true);
		JSONObject tree = JSON.parseObject(AbiHost.call("kd.bos.mservice.abi.dashboard.util.AppMenuHelper", "getAppMenuTreeIncludePermission", ""));
		JSONArray apps = tree.getJSONObject("appmenu").getJSONArray("children").getJSONObject(0).getJSONArray("children");
		assertEquals(Arrays.asList("报表T", "总账T"), names(apps, "displayName"));
		JSONArray publishes = tree.getJSONArray("publish");
		assertEquals(Arrays.asList("显示Q"), publishes.stream().map(p -> ((JSONObject) p).getJSONObject("publishAppMenuBO").getString("qingMenuName"))
				.collect(Collectors.toList()));
		// A publication directly on app ta2 names demo as its publisher and has no userId in its
		// form params.
		JSONArray underApp = JSON.parseArray(AbiHost.call("kd.bos.mservice.abi.dashboard.util.AppMenuHelper", "getAppMenuPublish", "[\"tc1\",\"ta2\",null,null]"));
		assertEquals("demo", underApp.getJSONObject(0).getString("publishPersonName"));
		assertEquals(null, underApp.getJSONObject(0).getJSONObject("publishAppMenuBO").getJSONObject("formParams").get("userId"));
	}

	@Test
	void fileResourcesGetTheirMenuPathNamesAndPathFilters() {
		asUser("790001");
		// A publication on a two-level menu path, so the first resource below resolves to a full
		// name.
		save("资源R", path("tc1", "ta1", "tm1", "tm11"), "subject", "tt1");
		String strategy = "kd.bos.mservice.abi.integration.bizstrategy.impl.PublishAppMenuStrategyImpl";
		// Three resources: a known app-menu path, an app-menu path with an unknown cloud and app,
		// and one with target type 1.
		JSONArray resources = new JSONArray().fluentAdd(params("fromTargetType", "0", "fromPath", path("tc1", "ta1", "tm1", "tm11")))
				.fluentAdd(params("fromTargetType", "0", "fromPath", path("tc9", "ta9", null, null))).fluentAdd(params("fromTargetType", "1", "fromPath", "g"));
		String raw = AbiHost.call(strategy, "buildMenuPath", "[" + resources + ",\"790001\",null,null,null]");
		JSONArray built = JSON.parseArray(raw).getJSONArray(0);
		// The known path gives four names joined by slashes, the unknown app-menu path gives an
		// empty string, and the other target type gets null.
		assertEquals(Arrays.asList("财务云T/总账T/账簿T/月报T", "", null), names(built, "fromPathName"));
		// A path with a menu appends FPATH like ? with a trailing space, while a path with only
		// cloud and app appends FPATH=?.
		assertEquals("\"SELECT 1 AND FPATH like ? \"", AbiHost.call(strategy, "appendMenuPath", JSON.toJSONString(new Object[] { "SELECT 1", path("tc1", "ta1", "tm1", null), Arrays.asList() })));
		assertEquals("\"SELECT 1 AND FPATH=?\"", AbiHost.call(strategy, "appendMenuPath", JSON.toJSONString(new Object[] { "SELECT 1", path("tc1", "ta1", null, null), Arrays.asList() })));
	}
}
