/*
 * Seeds one row per resource kind, each in its own space, then asks SpaceAccessUtil to convert
 * resource ids into space resource entries for single ids and for lists. Each converter must find
 * the holding space, report exist false for an unknown id and drop unknown ids from lists. Schemas
 * and biz tags take their space from the publish or theme they point to, and a biz tag matching
 * neither falls back to the current user. The data is seeded once and only read.
 */
package kd.bos.mservice.abi.space;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;
import kd.bos.mservice.abi.HostDB;

class SpaceIdConverterTest {
	private static final String ACCESS = "com.kingdee.abi.collaboration.access.SpaceAccessUtil";

	@BeforeAll
	static void startAndSeed() {
		new ABIAppStarter().start();
		HostDB.execute("INSERT INTO T_ABI_CARD_GROUP (FID, FNAME, FSPACEID) VALUES (?,?,?)", "sg1", "Cards", "sp-card");
		HostDB.execute("INSERT INTO T_ABI_PUB_EMAIL_CONF (FID, FNAME, FSOURCETYPE, FSPACEID) VALUES (?,?,?,?)", "se1", "Mail", "subject", "sp-mail");
		HostDB.execute("INSERT INTO T_ABI_EMAIL_SENDER (FID, FSMTPHOST, FSPACEID) VALUES (?,?,?)", "ss1", "smtp.local", "sp-sender");
		HostDB.execute("INSERT INTO T_ABI_PUSH_CONFIG_INFO (FID, FNAME, FSPACEID) VALUES (?,?,?)", "sl1", "Push", "sp-push");
		HostDB.execute("INSERT INTO T_ABI_PUBLISH (FID, FNAME, FSPACEID) VALUES (?,?,?)", "publish_ss1", "Pub", "sp-pub");
		HostDB.execute("INSERT INTO T_ABI_THEME (FID, FNAME, FSPACEID) VALUES (?,?,?)", "st1", "Theme", "sp-theme");
		HostDB.execute("INSERT INTO T_ABI_THEME_GROUP (FID, FNAME, FSPACEID) VALUES (?,?,?)", "stg1", "Group", "sp-group");
		// The schemas' FBIZTAG points at theme st1 and publish publish_ss1, so their spaces are
		// sp-theme and sp-pub.
		HostDB.execute("INSERT INTO T_ABI_SASCHEMA (FID, FBIZTAG) VALUES (?,?),(?,?)", "ssc1", "st1", "ssc2", "publish_ss1");
	}

	/**
	 * The single form takes [id, type]; the list form below takes [ids, type] and returns an
	 * array.
	 */
	private static JSONObject entry(String id, String type) {
		return JSON.parseObject(AbiHost.call(ACCESS, "convertToSpaceResourceEntry", JSON.toJSONString(new Object[] { id, type })));
	}

	private static JSONArray entries(String type, String... ids) {
		return JSON.parseArray(AbiHost.call(ACCESS, "convertToSpaceResourceEntries", JSON.toJSONString(new Object[] { Arrays.asList(ids), type })));
	}

	@Test
	void eachDeclaredConverterFindsTheSpaceThatHoldsItsResource() {
		// Each row gives the type, the seeded resource id and the space expected for it.
		String[][] cases = { { "CARD_GROUP", "sg1", "sp-card" }, { "EMAIL_PUSH", "se1", "sp-mail" }, { "EMAIL_SENDER", "ss1", "sp-sender" },
				{ "LAPP_PUSH", "sl1", "sp-push" }, { "PUBLISH", "publish_ss1", "sp-pub" }, { "THEME", "st1", "sp-theme" },
				{ "THEME_GROUP", "stg1", "sp-group" }, { "SCHEMA", "ssc1", "sp-theme" } };
		for (String[] c : cases) {
			// Compares the whole entry, so no fields beyond exist, resourceId, spaceId and type
			// may appear.
			assertEquals(JSON.parseObject("{\"exist\":true,\"resourceId\":\"" + c[1] + "\",\"spaceId\":\"" + c[2] + "\",\"type\":\"" + c[0] + "\"}"),
					entry(c[1], c[0]), c[0]);
			assertFalse(entry("missing", c[0]).getBooleanValue("exist"), c[0]);
			// The found id comes back first even with "missing" in the list.
			assertEquals(c[2], entries(c[0], c[1], "missing").getJSONObject(0).getString("spaceId"), c[0]);
		}
		// The unknown id is dropped from the list rather than returned with exist false.
		assertEquals(1, entries("PUBLISH", "publish_ss1", "missing").size());
		assertEquals(JSON.parseArray("[" + entry("ssc1", "SCHEMA") + "]"), entries("SCHEMA", "ssc1", "missing"));
		// No LAPP_GROUP row is seeded, so the single form reports exist false and the list form is
		// empty.
		assertFalse(entry("lg1", "LAPP_GROUP").getBooleanValue("exist"));
		assertEquals(0, entries("LAPP_GROUP", "lg1").size());
	}

	@Test
	void bizTagBelongsToItsPublishOrThemeElseToTheCurrentUser() {
		assertEquals("sp-pub", entry("publish_ss1", "BIZ_TAG").getString("spaceId"));
		assertEquals("sp-theme", entry("st1", "BIZ_TAG").getString("spaceId"));
		JSONObject form = entry("bd_customer", "BIZ_TAG");
		// A tag matching no publish or theme takes the current user's id, 100001, as its space.
		assertEquals("100001", form.getString("spaceId"));
		assertEquals("BIZ_TAG", form.getString("type"));
		// The publish's space comes before the theme's although st1 is listed first, and "missing"
		// produces no user-space entry in the list form.
		assertEquals("[\"sp-pub\",\"sp-theme\"]", JSON.toJSONString(entries("BIZ_TAG", "st1", "publish_ss1", "missing").stream()
				.map(e -> ((JSONObject) e).getString("spaceId")).toArray()));
		// A schema takes the space of whatever its biz tag names, here a publish rather than a
		// theme.
		assertEquals("sp-pub", entry("ssc2", "SCHEMA").getString("spaceId"));
	}
}
