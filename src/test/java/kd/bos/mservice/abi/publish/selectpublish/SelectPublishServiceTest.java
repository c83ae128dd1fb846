/*
 * Seeds a small publish catalogue once for the class, then queries SelectPublishService through
 * AbiHost.call and reads the "data" object from each reply. The seed has one cloud and app, a
 * two-level centre group tree, four publishes of different types and places, two email
 * configurations and three push configurations. Every seeded name contains "Zq", so searchText
 * "Zq" selects them. The browse, paging and count methods are checked against this shared data,
 * and malformed paths or page sizes are checked to fail.
 */
package kd.bos.mservice.abi.publish.selectpublish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;
import kd.bos.mservice.abi.HostDB;

class SelectPublishServiceTest {
	private static final String SERVICE = "kd.bos.mservice.abi.publish.selectpublish.SelectPublishService";

	/**
	 * Runs once for the class, so all tests read the same seeded rows and none of them changes
	 * that data.
	 */
	@BeforeAll
	static void startAndSeed() {
		new ABIAppStarter().start();
		HostDB.execute("INSERT INTO T_META_BIZCLOUD (FID, FNAME) VALUES (?,?)", "spc1", "Finance14");
		HostDB.execute("INSERT INTO T_META_BIZAPP (FID, FNAME) VALUES (?,?)", "spa1", "Ledger14");
		// spg11 is a child of the root group spg1, which the tree test expects to find as its
		// first child.
		HostDB.execute("INSERT INTO T_ABI_CENTER_GROUP (FID, FNAME, FPARENTID) VALUES (?,?,?),(?,?,?)", "spg1", "Sales14", null, "spg11", "Regions14",
				"spg1");
		// Publishes sp1 (subject) and sp2 (dashboard) have FTYPE 1 and sit in group spg11; sp3 is
		// a type 0 subject with no path, reached through the app menu row; sp4 is a type 2 subject
		// with no path, looked up by id on the lapp path.
		HostDB.execute("INSERT INTO T_ABI_PUBLISH (FID, FNAME, FTYPE, FSOURCE, FPATH, FOWNERID, FCREATORID, FCREATETIME) VALUES"
				+ " (?,?,?,?,?,?,?,CURRENT_TIMESTAMP),(?,?,?,?,?,?,?,CURRENT_TIMESTAMP),(?,?,?,?,?,?,?,CURRENT_TIMESTAMP),(?,?,?,?,?,?,?,CURRENT_TIMESTAMP)",
				"publish_sp1", "Zq region", "1", "subject", "spg11", "100001", "100001", "publish_sp2", "Zq board", "1", "dashboard", "spg11", "100001",
				"100001", "publish_sp3", "Zq costs", "0", "subject", null, "100001", "100001", "publish_sp4", "Zq mobile", "2", "subject", null,
				"100001", "100001");
		HostDB.execute("INSERT INTO T_ABI_PUB_APP_MENU (FID, FCLOUDID, FAPPID, FPUBLISHID) VALUES (?,?,?,?)", "spm1", "spc1", "spa1", "publish_sp3");
		HostDB.execute("INSERT INTO T_ABI_PUB_EMAIL_CONF (FID, FNAME, FSOURCETYPE, FSPACEID) VALUES (?,?,?,?),(?,?,?,?)", "spe1", "Zq daily", "subject",
				"s1", "spe2", "Zq weekly", "dashboard", "s1");
		// Two push configurations have target type 1 and one has type 2; the channel counts later
		// read these as vx 2 and dd 1.
		HostDB.execute("INSERT INTO T_ABI_PUSH_CONFIG_INFO (FID, FNAME, FSPACEID, FPUSHTARGETTYPE) VALUES (?,?,?,?),(?,?,?,?),(?,?,?,?)", "spr1",
				"Zq stock", "s1", 1, "spr2", "Zq sales", "s1", 1, "spr3", "Zq board", "s1", 2);
	}

	/**
	 * Unwraps only the "data" object, so calls whose reply carries no data are made directly with
	 * AbiHost.call instead.
	 */
	private static JSONObject data(String method, String params) {
		return JSON.parseObject(AbiHost.call(SERVICE, method, params)).getJSONObject("data");
	}

	@Test
	void dialogBrowsesTheCentreAppMenusAndLightAppsByPath() {
		JSONObject tree = data("getPublishMenuTree", "{}");
		JSONObject sales = tree.getJSONArray("centerTree").stream().map(JSONObject.class::cast).filter(g -> "spg1".equals(g.getString("id")))
				.findFirst().get();
		assertEquals("Regions14", sales.getJSONArray("children").getJSONObject(0).getString("name"));
		assertEquals(1, tree.getJSONObject("appMenuTree").getJSONArray("children").stream()
				.filter(cloud -> "Finance14".equals(((JSONObject) cloud).getString("displayName"))).count());

		// arrRelationId is itself a JSON array sent as a string. Only one dashboard lies under
		// spg1/spg11, so with pageSize 5 there is one page, and the requested page 3 comes back as
		// currentPage 1.
		JSONObject centre = data("getPublishDataByPath", "{\"arrRelationId\":\"[\\\"spg1\\\",\\\"spg11\\\"]\",\"pathType\":\"center\","
				+ "\"filterType\":\"DASHBOARD\",\"pageSize\":\"5\",\"targetPage\":\"3\"}");
		assertNotNull(centre.getLong("callBackTime"));
		assertEquals(1, centre.getJSONObject("data").getIntValue("totalRow"));
		assertEquals(1, centre.getJSONObject("data").getIntValue("currentPage"));
		assertEquals("Zq board", centre.getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("name"));
		// An app-menu path has four entries (cloud, app and two nulls); the result's path joins
		// cloud and app as "spc1-spa1".
		JSONArray menu = data("getPublishDataByPath", "{\"arrRelationId\":\"[\\\"spc1\\\",\\\"spa1\\\",null,null]\",\"pathType\":\"appMenu\","
				+ "\"searchText\":\"Zq\"}").getJSONObject("data").getJSONArray("data");
		assertEquals("spc1-spa1", menu.getJSONObject(0).getString("path"));
		// Lapp ids that match no publish are dropped, so only publish_sp4 is returned; this reply
		// has its array directly under data.
		JSONArray lapp = data("getPublishDataByPath", "{\"arrRelationId\":\"[\\\"publish_sp4\\\",\\\"publish_none\\\"]\",\"pathType\":\"lapp\"}")
				.getJSONArray("data");
		assertEquals(1, lapp.size());

		// Counts are keyed by centre group id and by cloud-app path. spg11 holds 2 publishes
		// unfiltered but 1 with ANALYSIS, so that filter keeps the subject and drops the
		// dashboard.
		JSONObject counts = data("getPublishCountInAllMenu", "{\"searchText\":\"Zq\"}");
		assertEquals(2, counts.getJSONObject("center").getIntValue("spg11"));
		assertEquals(1, counts.getJSONObject("appMenu").getIntValue("spc1-spa1"));
		assertEquals(1, data("getPublishCountInAllMenu", "{\"searchText\":\"Zq\",\"filterType\":\"ANALYSIS\"}").getJSONObject("center")
				.getIntValue("spg11"));
	}

	@Test
	void timedPushesAreListedAndCountedByChannel() {
		// The ANALYSIS filter keeps only the email configuration whose source type is subject.
		JSONObject email = data("getTimedPushDataByPath", "{\"pathType\":\"email\",\"searchText\":\"Zq\",\"filterType\":\"ANALYSIS\"}")
				.getJSONObject("data");
		assertEquals("email", email.getString("pathType"));
		assertEquals("[\"spe1\"]", JSON.toJSONString(email.getJSONArray("data").stream().map(c -> ((JSONObject) c).getString("id")).toArray()));
		// With pageSize 1, page 2 of the two type-1 configurations holds "Zq stock", while
		// totalRow still counts both.
		JSONObject vx = data("getTimedPushDataByPath", "{\"pathType\":\"vx\",\"searchText\":\"Zq\",\"pageSize\":\"1\",\"targetPage\":\"2\"}")
				.getJSONObject("data");
		assertEquals(2, vx.getIntValue("totalRow"));
		assertEquals("Zq stock", vx.getJSONArray("data").getJSONObject(0).getString("name"));
		// MapSortField orders the keys, so the string comparison does not depend on map order;
		// "other" is 0 because no configuration is seeded for it.
		assertEquals("{\"dd\":1,\"email\":2,\"other\":0,\"vx\":2}", JSON.toJSONString(data("getPushConfigCountInAllMenu", "{\"searchText\":\"Zq\"}"),
				SerializerFeature.MapSortField));
	}

	@Test
	void shortAppMenuPathAndBadPageFailUnknownPathGivesNoData() {
		// An app-menu path with only cloud and app, instead of four entries, fails.
		assertFalse(JSON.parseObject(AbiHost.call(SERVICE, "getPublishDataByPath", "{\"arrRelationId\":\"[\\\"spc1\\\",\\\"spa1\\\"]\","
				+ "\"pathType\":\"appMenu\"}")).getBooleanValue("success"));
		// A page size that is not a number fails the call instead of falling back to a default.
		assertFalse(JSON.parseObject(AbiHost.call(SERVICE, "getTimedPushDataByPath", "{\"pathType\":\"dd\",\"pageSize\":\"abc\"}"))
				.getBooleanValue("success"));
		// An unknown pathType is not an error: data is null but callBackTime is still set.
		JSONObject unknown = data("getPublishDataByPath", "{\"arrRelationId\":\"[]\",\"pathType\":\"square\"}");
		assertNull(unknown.get("data"));
		assertNotNull(unknown.getLong("callBackTime"));
	}
}
