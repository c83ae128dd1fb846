/*
 * Tests the light-app context service: which light-app account the current or a given user has in
 * each configured app type, how publish viewers are expanded from roles, and tokens and push
 * channels. The current user's identity in each app comes from system properties set before every
 * test and cleared after it. Two app configurations, wxqyh and yzj, are merged into
 * T_ABI_LAPP_CONFIG. The helper data unwraps the data field of a reply.
 */
package kd.bos.mservice.abi.publish.lapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;
import kd.bos.mservice.abi.HostDB;

class LappContextTest {
	private static final String SERVICE = "kd.bos.mservice.abi.publish.lapp.IERPLappServcie";

	/**
	 * Name and value pairs. The wxqyh settings give the corp id, agent id and the user's wxqyh
	 * user id; the yzj settings give the open id and the account eid. abi.user.roles gives the
	 * current user role r1.
	 */
	private static final String[][] SETTINGS = { { "abi.lightapp.appid", "app1" }, { "abi.user.yzjopenid", "open1" }, { "abi.wxqyh.corpid", "wx" },
			{ "abi.wxqyh.agentid", "1001" }, { "abi.user.wxqyhuserid", "zhang" }, { "abi.account.eid", "eid9" }, { "abi.user.roles", "r1" } };

	@BeforeEach
	void start() {
		new ABIAppStarter().start();
		for (String[] setting : SETTINGS) {
			System.setProperty(setting[0], setting[1]);
		}
		// MERGE keyed on FID keeps a single row per app even though start runs before every test.
		HostDB.execute("MERGE INTO T_ABI_LAPP_CONFIG KEY (FID) VALUES (?, ?, ?)", "lc-wx", "wxqyh", 1);
		HostDB.execute("MERGE INTO T_ABI_LAPP_CONFIG KEY (FID) VALUES (?, ?, ?)", "lc-yzj", "yzj", 2);
	}

	@AfterEach
	void clearSettings() {
		for (String[] setting : SETTINGS) {
			System.clearProperty(setting[0]);
		}
	}

	private static JSONObject data(String method, String params) {
		return JSON.parseObject(AbiHost.call(SERVICE, method, params)).getJSONObject("data");
	}

	@Test
	void currentUsersContextComesFromTheFirstConfiguredApp() {
		// An empty appType answers with the wxqyh account: the user id from abi.user.wxqyhuserid
		// and the eid from abi.wxqyh.corpid. It lists both configurations, and the second one
		// carries the yzj open id.
		JSONObject context = data("getLappContext", "{\"appType\":\"\"}");
		assertEquals("zhang", context.getString("lappUserId"));
		assertEquals("wx", context.getString("eid"));
		assertEquals(2, context.getJSONArray("publishLappConfigs").size());
		assertEquals("open1", context.getJSONArray("publishLappConfigs").getJSONObject(1).getString("lappUserId"));
		assertEquals("eid9", data("getLappContext", "{\"appType\":\"yzj\"}").getString("eid"));
		// An app type with no configuration, qq, makes the call fail.
		assertEquals(false, JSON.parseObject(AbiHost.call(SERVICE, "getLappContext", "{\"appType\":\"qq\"}")).getBoolean("success"));
	}

	@Test
	void usersWithoutAnAccountInTheAppFail() {
		// userIds is a JSON array encoded as a string inside the JSON request. Only 100001, the
		// current user, has a wxqyh account, so 100002 fails and success is false while the
		// authorized users are still returned.
		JSONObject result = data("getLappContextsByIds", "{\"appType\":\"wxqyh\",\"userIds\":\"[\\\"100001\\\",\\\"100002\\\"]\"}");
		assertEquals(false, result.getBoolean("success"));
		assertEquals("[\"100002\"]", result.getString("failedUserIds"));
		assertEquals("zhang", result.getJSONArray("authorizedUsers").getJSONObject(0).getString("lappUserId"));
		// The placeholder curUserId is answered under the key 100001. Its yzj account is listed
		// with type "0" and its wxqyh account with type "1"; 100002 has none, so it gets an empty
		// list.
		JSONObject all = data("getAllLappContextsByUserIds", "{\"userIds\":\"[\\\"curUserId\\\",\\\"100002\\\"]\"}");
		assertEquals("[{\"lappUserId\":\"open1\",\"lappUserType\":\"0\"},{\"lappUserId\":\"zhang\",\"lappUserType\":\"1\"}]", all.getString("100001"));
		assertEquals("[]", all.getString("100002"));
	}

	@Test
	void publishViewersAreExpandedFromRoles() {
		HostDB.execute("INSERT INTO T_ABI_PUBLISH (FID, FNAME, FTAGID) VALUES (?, ?, ?)", "lp-1", "Sales", "theme-x");
		// Permission rows for lp-1: type 0 grants user 100002, and type 1 grants role r1.
		HostDB.execute("INSERT INTO T_ABI_PERMPUBLISH VALUES (?, ?, ?)", "lp-1", "0", "100002");
		HostDB.execute("INSERT INTO T_ABI_PERMPUBLISH VALUES (?, ?, ?)", "lp-1", "1", "r1");
		JSONObject contexts = data("loadPermissionLappContexts", "{\"appType\":\"wxqyh\",\"publishIds\":\"[\\\"lp-1\\\"]\"}");
		// Only 100001 holds role r1 and has a wxqyh account, so the map goes from its wxqyh user
		// id to 100001, and 100002, which has no account, is left out.
		assertEquals("{\"zhang\":\"100001\"}", contexts.getString("permissionUsers"));
		assertEquals(1, contexts.getIntValue("authorizedUserNum"));
		assertEquals("[\"r1\"]", contexts.getString("roleNames"));
		// The publish's FTAGID is theme-x, so the source matches, and permissionId lists both
		// permission rows.
		JSONObject sameSource = data("checkSameSource", "{\"publishId\":\"lp-1\",\"sourceId\":\"theme-x\"}");
		assertEquals(true, sameSource.getBoolean("sameSource"));
		assertEquals(2, sameSource.getJSONArray("permissionId").size());
		// r2 has no members here, so only 100001, who holds r1, is returned.
		assertEquals("[\"100001\"]", JSON.parseObject(AbiHost.call(SERVICE, "getUserIdsByRoleId", "{\"roleId\":\"[\\\"r1\\\",\\\"r2\\\"]\"}"))
				.getString("data"));
	}

	@Test
	void tokensAndPushChannelsFollowTheConfiguredApps() {
		assertTrue(data("getLappContextToken", "{\"appType\":\"wxqyh\"}").getString("token").length() > 100);
		// dingding has no configuration, so no token is issued; the configured wxqyh app yields a
		// token longer than 100 characters.
		assertNull(data("getLappContextToken", "{\"appType\":\"dingding\"}").getString("token"));
		assertEquals("{\"1\":true}", data("loadPushContext", "{}").toJSONString());
		JSONObject datacenter = data("loadDatacenterInfo", "{}").getJSONObject("datacenterInfo");
		assertEquals("abi_account", datacenter.getString("accountId"));
		assertEquals("bos", datacenter.getString("productType"));
	}
}
