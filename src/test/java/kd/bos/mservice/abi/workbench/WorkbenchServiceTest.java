/*
 * Drives the workbench service end to end through AbiHost.call after one ABIAppStarter start. Two
 * publishes, two schemas of publish_w1 and their contents are seeded once into the host database
 * for the whole class. Each test sets the acting user and other switches as system properties, and
 * they are cleared after every test. Rows a test writes stay in the shared database. Tests that
 * read the first entry of a list therefore rely on using a user or target type of their own.
 */
package kd.bos.mservice.abi.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.workbench.domain.WorkbenchDataSourceProvider;
import com.kingdee.abi.workbench.domain.WorkbenchGroupDomainFactory;
import com.kingdee.abi.workbench.domain.WorkbenchPinTabDomainFactory;
import com.kingdee.abi.workbench.model.RefPathType;
import com.kingdee.abi.workbench.model.RefTypeEnum;
import com.kingdee.abi.workbench.reference.RefHandlerCreator;
import com.kingdee.abi.workbench.reference.refhandler.DsbRefHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;
import kd.bos.mservice.abi.HostDB;
import kd.bos.mservice.abi.workbench.domain.AppMenuDomain;
import kd.bos.mservice.abi.workbench.domain.WorkbenchDesignDomain;
import kd.bos.mservice.abi.workbench.domain.WorkbenchPinTabDomain;

class WorkbenchServiceTest {
	/**
	 * AbiHost.call takes this class name plus a method name. The service's methods take one JSON
	 * object of named parameters.
	 */
	private static final String SERVICE = "kd.bos.mservice.abi.workbench.service.WorkbenchService";

	/**
	 * Reference of widget uid wr1 to the seeded publish_w1. loadSchemaByRefMapUid later finds it
	 * by that uid, and the other tests reuse it as the ref argument.
	 */
	private static final String REF = "{\"uid\":\"wr1\",\"refType\":\"appmenu_qing\",\"refToId\":\"publish_w1\"}";

	@BeforeAll
	static void startAndSeed() {
		new ABIAppStarter().start();
		// publish_w1 belongs to user 170001 in space 170001. publish_w2 belongs to 270001 in space
		// ws2. aPublishMayBeUsedInTheUsersSpaceOnly depends on that split.
		HostDB.execute("INSERT INTO T_ABI_PUBLISH (FID, FNAME, FTYPE, FSOURCE, FTAGID, FCREATORID, FSPACEID) VALUES (?,?,?,?,?,?,?),(?,?,?,?,?,?,?)",
				"publish_w1", "销售分析W", "0", "subject", "wt1", "170001", "170001", "publish_w2", "他人分析W", "0", "subject", "wt2", "270001", "ws2");
		// ws1 is publish_w1's default schema with FSEQ 2, and ws2 is not default and has FSEQ 1.
		// The tests expect ws1 wherever a reference names no schema.
		HostDB.execute("INSERT INTO T_ABI_SASCHEMA (FID, FSCHEMANAME, FBIZTAG, FSOURCE, FSEQ, FISDEFAULT) VALUES (?,?,?,?,?,?),(?,?,?,?,?,?)", "ws1",
				"按地区W", "publish_w1", "0", 2, true, "ws2", "按月份W", "publish_w1", "0", 1, false);
		// Each schema gets one content row at index 0, stored as UTF-8 bytes. loadSchema is
		// expected to return these texts.
		HostDB.execute("INSERT INTO T_ABI_SACONTENT (FSCHEMAID, FCONTENTINDEX, FCONTENT) VALUES (?,0,STRINGTOUTF8(?)),(?,0,STRINGTOUTF8(?))", "ws1",
				"<s1/>", "ws2", "<s2/>");
	}

	@AfterEach
	void clearSettings() {
		// Clears every property a test may set, so a user id, file folder or creation limit never
		// carries into the next test.
		System.clearProperty("abi.user.id");
		System.clearProperty("abi.file.dir");
		System.clearProperty("abi.workbench.user.create.maxCount");
	}

	/**
	 * Builds the parameter object from alternating keys and values. For example
	 * ("deleteWorkbench", "workbenchID", "x") sends {"workbenchID":"x"}. Keys must be Strings, and
	 * an odd count fails on keysAndValues[i + 1]. The response is parsed and holds either data or
	 * an errorCode.
	 */
	private static JSONObject call(String method, Object... keysAndValues) {
		JSONObject params = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return JSON.parseObject(AbiHost.call(SERVICE, method, params.toJSONString()));
	}

	private static String save(String name, boolean isDefault) {
		// The workbench is sent as a JSON string nested inside the parameters, not as an object.
		// The returned data is the id that the tests use afterwards.
		return call("saveOrUpdateWorkbench", "workbench", new JSONObject().fluentPut("workbenchName", name).fluentPut("default", isDefault).toJSONString())
				.getString("data");
	}

	private static String content(JSONObject modelBook) {
		// getBytes turns the content field, a Base64 string, into bytes. They are read back as
		// text with the platform's default charset.
		return new String(modelBook.getBytes("content"));
	}

	@Test
	void theStartRegistersDirectoriesPinTabsHandlersAndTheDataSource() throws Exception {
		// Null arguments are passed because only the type that the start registered for each kind
		// is checked. A workbench path type has no publish domain, so null is expected there.
		assertTrue(WorkbenchGroupDomainFactory.newPublishDomain(null, null, null, RefPathType.appMenu) instanceof AppMenuDomain);
		assertNull(WorkbenchGroupDomainFactory.newPublishDomain(null, null, null, RefPathType.workbench));
		assertTrue(WorkbenchPinTabDomainFactory.newPinTabDomain(null, null, null, RefPathType.workbench) instanceof WorkbenchPinTabDomain);
		assertTrue(RefHandlerCreator.getRefHandler(null, null, null, RefTypeEnum.qingcenter_dsb) instanceof DsbRefHandler);
		assertTrue(WorkbenchDataSourceProvider.getWorkbenchDataSource(null, null, null) instanceof WorkbenchDesignDomain);
	}

	@Test
	void workbenchesKeepTheDefaultTheUserLimitTheLastOneAndTheirOwner() {
		System.setProperty("abi.user.id", "170002");
		// The limit of two workbenches per user makes the third save fail with 2500003.
		System.setProperty("abi.workbench.user.create.maxCount", "2");
		String first = save("甲", true);
		String second = save("乙", false);
		assertEquals(2500003, call("saveOrUpdateWorkbench", "workbench", "{\"workbenchName\":\"丙\"}").getIntValue("errorCode"));
		// Making the second workbench default is expected to take the default from the first. The
		// list below is checked in creation order.
		call("setDefaultWorkbench", "workbench", "{\"workbenchId\":\"" + second + "\",\"default\":true}");
		JSONArray mine = call("loadWorkbenches").getJSONObject("data").getJSONArray("myWorkbenches");
		assertEquals("[false, true]", "[" + mine.getJSONObject(0).getBoolean("default") + ", " + mine.getJSONObject(1).getBoolean("default") + "]");
		assertTrue(call("deleteWorkbench", "workbenchID", first).getBoolean("data"));
		// Deleting a user's only remaining workbench is refused with 2500004.
		assertEquals(2500004, call("deleteWorkbench", "workbenchID", second).getIntValue("errorCode"));
		System.setProperty("abi.user.id", "170003");
		// User 170003 may not change a workbench owned by 170002, which gives 2500002. An unknown
		// id gives 2500001 whoever asks.
		assertEquals(2500002, call("saveOrUpdateWorkbench", "workbench", "{\"workbenchId\":\"" + second + "\",\"workbenchName\":\"x\"}")
				.getIntValue("errorCode"));
		assertEquals(2500001, call("deleteWorkbench", "workbenchID", "nope").getIntValue("errorCode"));
	}

	@Test
	void anUploadedFileBecomesTheThumbnailUntilItIsDeleted(@TempDir Path dir) throws Exception {
		System.setProperty("abi.user.id", "170004");
		// Files are looked up under this temporary folder. The thumbnail name is resolved in its
		// upload subfolder.
		System.setProperty("abi.file.dir", dir.toString());
		Files.createDirectories(dir.resolve("upload"));
		Files.write(dir.resolve("upload/shot.png"), new byte[] { 1, 2 });
		String id = save("缩略图", false);
		// The upload is expected to move into workbench_thumbnail under the name given as
		// imagePath. Index 0 of the list is this workbench because user 170004 has no other.
		assertTrue(call("updateWorkbenchThumbnail", "workbenchID", id, "thumbnailFileName", "shot.png").getBoolean("data"));
		String image = call("loadWorkbenches").getJSONObject("data").getJSONArray("myWorkbenches").getJSONObject(0).getString("imagePath");
		assertTrue(Files.exists(dir.resolve("workbench_thumbnail").resolve(image)));
		assertFalse(Files.exists(dir.resolve("upload/shot.png")));
		// Deleting the thumbnail clears imagePath and removes the stored file.
		call("deleteWorkbenchThumbnail", "workbenchID", id);
		assertNull(call("loadWorkbenches").getJSONObject("data").getJSONArray("myWorkbenches").getJSONObject(0).getString("imagePath"));
		assertFalse(Files.exists(dir.resolve("workbench_thumbnail").resolve(image)));
	}

	@Test
	void theModelKeepsItsReferencesWithTheDefaultSchemaAndDropsUnusedOnes() {
		System.setProperty("abi.user.id", "170001");
		String id = save("模型", false);
		// Only widget w1 carries a reference. w2 has none, so the model is saved with a single
		// reference row.
		String model = "{\"widgets\":[{\"uid\":\"w1\",\"name\":\"销售额\",\"ref\":" + REF + "},{\"uid\":\"w2\",\"name\":\"说明\"}]}";
		assertTrue(call("saveWorkbenchModel", "workbenchID", id, "model", model).getBoolean("data"));
		JSONObject widget = call("loadWorkbenchModel", "workbenchID", id).getJSONObject("data").getJSONArray("widgets").getJSONObject(0);
		// The saved reference named no schema. On loading it gains ws1, the default schema of
		// publish_w1.
		assertEquals("ws1", widget.getJSONObject("ref").getString("schemaId"));
		assertEquals("销售额", call("loadWorkbenchCard", "workbenchID", id, "ref", REF).getJSONObject("data").getString("name"));
		// A model with no widgets drops the workbench's reference rows, and the query below checks
		// that none remain. Text that is not JSON is refused with -1.
		call("saveWorkbenchModel", "workbenchID", id, "model", "{\"widgets\":[]}");
		assertEquals(0, HostDB.query("SELECT 1 FROM T_ABI_WORKBENCH_REF WHERE FWORKBENCHID=?", id).size());
		assertEquals(-1, call("saveWorkbenchModel", "workbenchID", id, "model", "{bad").getIntValue("errorCode"));
	}

	@Test
	void aReferenceShowsItsSchemaTheWorkbenchsCopyTheAiOriginalOrAnotherSchemaOfThePublish() {
		System.setProperty("abi.user.id", "170001");
		String id = save("数据集", false);
		// A reference to the publish alone resolves to the default schema ws1. All four operation
		// flags are expected to be 0.
		JSONObject ref = call("getReferenceMap", "refType", "appmenu_qing", "refToId", "publish_w1").getJSONObject("data");
		assertEquals("ws1", ref.getJSONObject("ref").getString("schemaId"));
		assertEquals(JSON.parseObject("{\"Dashboard\":0,\"Report\":0,\"Square\":0,\"Longer\":0}"), ref.getJSONObject("operation").getJSONObject("operation"));
		JSONObject loaded = call("loadSchema", "workbenchID", id, "ref", REF).getJSONObject("data");
		assertEquals("<s1/>", content(loaded.getJSONObject("model")));
		// The original is saved before the user's own copy. loadSchemaByRefMapUid then returns the
		// copy, while resetSchema hands back the original. Swapping these calls would change both
		// results.
		call("saveOriginalSchema", "workbenchID", id, "ref", REF, "model", "{\"content\":\"PGdwdC8+\"}");
		call("saveSchema", "workbenchID", id, "ref", REF, "model", "{\"content\":\"PG1pbmUvPg==\"}");
		assertEquals("<mine/>", content(call("loadSchemaByRefMapUid", "workbenchId", id, "refMapUid", "wr1").getJSONObject("data")));
		assertEquals("<gpt/>", content(call("resetSchema", "workbenchID", id, "ref", REF).getJSONObject("data")));
		// Adds schemaId ws2 before the reference's only closing brace, giving
		// {"uid":"wr1",...,"refToId":"publish_w1","schemaId":"ws2"}. The same widget then loads
		// the other schema's content.
		String other = REF.replace("}", ",\"schemaId\":\"ws2\"}");
		loaded = call("loadSchema", "workbenchID", id, "ref", other).getJSONObject("data");
		assertEquals("<s2/>", content(loaded.getJSONObject("model")));
		JSONArray attrs = call("getPublishSchema", "workbenchID", id, "publishId", "publish_w1").getJSONArray("data");
		// The expected order lists ws2 before ws1, which differs from insertion order. ws2, the
		// schema loaded last, is the one expected as selected.
		assertEquals("ws2 true 4, ws1 false -1", attrs.getJSONObject(0).getString("fId") + " " + attrs.getJSONObject(0).getBoolean("select") + " "
				+ attrs.getJSONObject(0).getIntValue("generateVersion") + ", " + attrs.getJSONObject(1).getString("fId") + " "
				+ attrs.getJSONObject(1).getBoolean("select") + " " + attrs.getJSONObject(1).getIntValue("generateVersion"));
		System.setProperty("abi.user.id", "170003");
		// Saving a schema into another user's workbench is refused with the same 2500002 as
		// editing it.
		assertEquals(2500002, call("saveSchema", "workbenchID", id, "ref", REF, "model", "{\"content\":\"AA==\"}").getIntValue("errorCode"));
	}

	@Test
	void theDirectoryListsPublishesByPlaceInTheSavedOrderWithoutHiddenOnes() {
		System.setProperty("abi.user.id", "170005");
		// wg11 is a subgroup of wg1, and wg1 and wg2 have no parent. Each of the three publishes
		// below sits in one of these groups through FPATH.
		HostDB.execute("INSERT INTO T_ABI_CENTER_GROUP (FID, FNAME, FPARENTID) VALUES (?,?,?),(?,?,?),(?,?,?)", "wg1", "经营W", null, "wg11", "月度W",
				"wg1", "wg2", "财务W", null);
		HostDB.execute("INSERT INTO T_ABI_PUBLISH (FID, FNAME, FTYPE, FSOURCE, FPATH, FCREATORID) VALUES (?,?,?,?,?,?),(?,?,?,?,?,?),(?,?,?,?,?,?)",
				"publish_wc1", "利润表W", "1", "extreport", "wg11", "170005", "publish_wc2", "看板W", "1", "dashboard", "wg1", "170005", "publish_wc3",
				"资产W", "1", "subject", "wg2", "170005");
		// The saved order puts wg2 before wg1 for target type 1 and hides publish_wc1, the only
		// publish in wg11.
		call("saveWorkbenchPublishOrder", "workbenchPublishOrders", "[{\"publishTargetType\":1,\"workbenchPublishOrderItems\":[{\"path\":\"wg2\","
				+ "\"index\":0},{\"path\":\"wg1\",\"index\":1},{\"path\":\"publish_wc1\",\"hidden\":true}]}]");
		// needSort applies the saved order and filterHidden leaves out hidden publishes.
		JSONArray groups = call("loadWorkbenchGroupPublished", "publishTargetType", "1", "needSort", "true", "filterHidden", "true").getJSONObject("data")
				.getJSONArray("children");
		assertEquals("wg2", groups.getJSONObject(0).getString("groupId"));
		JSONObject wg1 = groups.getJSONObject(1);
		// wg1's children are expected empty, since its subgroup held only the hidden publish. Its
		// dashboard publish is listed with refType qingcenter_dsb.
		assertEquals("[]", wg1.getString("children"));
		assertEquals("qingcenter_dsb", wg1.getJSONArray("publishedList").getJSONObject(0).getString("refType"));
		assertEquals(2500005, call("loadMetricSystems").getIntValue("errorCode"));
		// Loading the directory with no publishTargetType is refused with -1.
		assertEquals(-1, call("loadWorkbenchGroupPublished").getIntValue("errorCode"));
	}

	@Test
	void appMenusNestPublishesUnderTheirMenuAndCardsUnderTheirGroupOrPublisher() {
		System.setProperty("abi.user.id", "170007");
		// MERGE with KEY updates an existing row rather than inserting a second one. The cloud,
		// app and menu therefore exist once even if another test has written them.
		HostDB.execute("MERGE INTO T_META_BIZCLOUD (FID, FNAME) KEY(FID) VALUES (?,?)", "wc1", "财务云W");
		HostDB.execute("MERGE INTO T_META_BIZAPP (FID, FNAME) KEY(FID) VALUES (?,?)", "wa1", "总账W");
		HostDB.execute("MERGE INTO T_META_APPMENU (FID, FAPPID, FNAME) KEY(FID) VALUES (?,?,?)", "wm1", "wa1", "账簿W");
		// path is a JSON string inside the publish info, so its quotes are escaped twice.
		AbiHost.call("kd.bos.mservice.abi.publish.appmenu.AppMenuService", "savePublish", "{\"tag\":\"wt3\",\"publishInfo\":{\"name\":\"费用W\",\"path\":"
				+ "\"{\\\"cloudId\\\":\\\"wc1\\\",\\\"appId\\\":\\\"wa1\\\",\\\"appMenuId\\\":\\\"wm1\\\"}\",\"publishTargetType\":0,\"publishSourceType\":"
				+ "\"dashboard\",\"tagId\":\"wt3\"}}");
		JSONObject cloud = call("loadWorkbenchGroupPublished", "publishTargetType", "0").getJSONObject("data").getJSONArray("children").getJSONObject(0);
		JSONObject menu = cloud.getJSONArray("children").getJSONObject(0).getJSONArray("children").getJSONObject(0);
		// The tree runs cloud, app, then menu. The menu sits at level 3 and its dashboard publish
		// is listed as appmenu_dsb.
		assertEquals("wc1 wm1 3 appmenu_dsb", cloud.getString("groupId") + " " + menu.getString("groupId") + " " + menu.getIntValue("level") + " "
				+ menu.getJSONArray("publishedList").getJSONObject(0).getString("refType"));
		String cards = "kd.bos.mservice.abi.publish.card.CardService";
		// saveGroup returns the new card group's id in data, and the publish is placed into that
		// group.
		String group = JSON.parseObject(AbiHost.call(cards, "saveGroup", "{\"groupName\":\"卡片W\",\"spaceId\":\"ws7\"}")).getString("data");
		AbiHost.call(cards, "publish", "{\"groupId\":\"" + group + "\",\"publishName\":\"本月W\",\"tag\":\"orders\"}");
		JSONObject byGroup = call("loadWorkbenchGroupPublished", "publishTargetType", "5").getJSONObject("data").getJSONArray("children").getJSONObject(0);
		// By default target type 5 is grouped by card group, so the group's own name is expected.
		// by_publisher groups the same publish under a single publisher group instead.
		JSONObject byPublisher = call("loadWorkbenchGroupPublished", "publishTargetType", "5", "directoryGroup", "by_publisher").getJSONObject("data")
				.getJSONArray("children").getJSONObject(0);
		assertEquals("卡片W 我的发布 本月W", byGroup.getString("groupName") + " " + byPublisher.getString("groupName") + " "
				+ byPublisher.getJSONArray("publishedList").getJSONObject(0).getString("name"));
	}

	@Test
	void pinnedTabsTakeTheCurrentNamesAndMarkWhatIsGone() {
		System.setProperty("abi.user.id", "170006");
		String id = save("旧名", false);
		// A second workbench keeps the one pinned here from being the user's last, which could not
		// be deleted.
		save("留下", false);
		// Pins this workbench (pathType 6), the seeded publish_w1 and publish_gone, which does not
		// exist.
		call("pinTabBarList", "pinTabBarList", "[{\"refId\":\"" + id + "\",\"sourceType\":\"workbench\",\"pathType\":6},{\"refId\":\"publish_w1\","
				+ "\"sourceType\":\"publish\",\"pathType\":0},{\"refId\":\"publish_gone\",\"sourceType\":\"publish\",\"pathType\":0}]");
		call("saveOrUpdateWorkbench", "workbench", "{\"workbenchId\":\"" + id + "\",\"workbenchName\":\"新名\"}");
		JSONArray tabs = call("loadPinTabBarList").getJSONArray("data");
		// Tabs show the current names, so the renamed workbench and publish_w1's name come back.
		// The missing publish is marked deleted.
		assertEquals("新名 销售分析W deleted", tabs.getJSONObject(0).getString("name") + " " + tabs.getJSONObject(1).getString("name") + " "
				+ tabs.getJSONObject(2).getString("status"));
		call("deleteWorkbench", "workbenchID", id);
		// Deleting the workbench also drops its tab, leaving two of the three.
		assertEquals(2, call("loadPinTabBarList").getJSONArray("data").size());
		// A folder source type is refused with -1, and the pinned list is expected to stay at two
		// tabs.
		assertEquals(-1, call("pinTabBarList", "pinTabBarList", "[{\"refId\":\"x\",\"sourceType\":\"folder\",\"pathType\":1}]").getIntValue("errorCode"));
		assertEquals(2, call("loadPinTabBarList").getJSONArray("data").size());
	}

	@Test
	void aPublishMayBeUsedInTheUsersSpaceOnly() {
		System.setProperty("abi.user.id", "170001");
		// 170001 is allowed publish_w1, which lies in space 170001. publish_w2 lies in space ws2
		// and is refused with 2310003.
		assertTrue(call("checkPermission", "bizId", "publish_w1").getBoolean("data"));
		assertEquals(2310003, call("checkPermission", "bizId", "publish_w2").getIntValue("errorCode"));
	}

	@Test
	void theAiDataSourcesStopAtTheLicenceCheck() {
		System.setProperty("abi.user.id", "170001");
		String id = save("智能", false);
		// The workbench must reference publish_w1 so the AI calls below have a reference to work
		// from.
		call("saveWorkbenchModel", "workbenchID", id, "model", "{\"widgets\":[{\"uid\":\"w1\",\"ref\":" + REF + "}]}");
		String domain = "kd.bos.mservice.abi.workbench.domain.WorkbenchDesignDomain";
		// The domain methods are called with a JSON array of positional arguments, unlike the
		// service's named object. Listing data sources and embedding both give an empty array,
		// while the two reference-based calls give errorCode 1.
		assertEquals("[]", AbiHost.call(domain, "getDataSourceByWorkbenchId", "[\"" + id + "\"]"));
		assertEquals("[]", AbiHost.call("kd.bos.mservice.abishared.gpt.embedding.EmbeddingGPTDomain", "embedding", "[\"" + id + "\"]"));
		assertEquals(1, JSON.parseObject(AbiHost.call(domain, "getDataSourceByReferenceMap", "[\"" + id + "\"," + REF + "]")).getIntValue("errorCode"));
		assertEquals(1, JSON.parseObject(AbiHost.call(domain, "getStatisticsInfo", "[" + REF + "]")).getIntValue("errorCode"));
	}
}
