/*
 * Exercises the chat service through the host against rows inserted once before all tests on the
 * aidb route, acting as user 300001 with role CR1. The tests share these rows and the system
 * properties. Agreement rows written by the privacy test stay visible to the tests that run after
 * it.
 */
package kd.bos.mservice.abi.ai.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;

class ChatServiceTest {
	private static final String CHAT = "kd.bos.mservice.abi.ai.chat.ChatService";

	/**
	 * Writes go straight to the aidb route, not through the service.
	 */
	private static void sql(String sql, Object... params) {
		DB.update(DBRoute.of("aidb"), sql, params);
	}

	@BeforeAll
	static void start() {
		new ABIAppStarter().start();
		// The service reads these as the current user and roles; clearSettings removes them.
		System.setProperty("abi.user.id", "300001");
		System.setProperty("abi.user.roles", "CR1");
		// Both spaces were created by 300009, who later appears as the model user of CS1's table.
		sql("INSERT INTO T_ABI_COLLABORATION_SPACE (FID, FNAME, FCREATORID) VALUES ('CSP1', 'sales', '300009'), ('CSP2', 'hr', '300009')");
		// The user belongs only to CSP1, so CSP2's subjects are visible only through grants.
		sql("INSERT INTO T_ABI_SPACE_MEMBER VALUES ('CSP1', '300001')");
		sql("INSERT INTO T_ABI_SUBJECT VALUES ('CS1', 'Sales orders', 'by region', 'CSP1', '2024-03-01 10:00:00'),"
				+ " ('CS2', 'Sales returns', NULL, 'CSP1', '2024-05-01 10:00:00'), ('CS3', 'Stock', NULL, 'CSP2', NULL),"
				+ " ('CS4', 'Sales plan', NULL, 'CSP1', NULL), ('CS5', 'Payroll', NULL, 'CSP2', NULL)");
		// CS3 is granted to the user's role CR1, while CS5 is granted only to CR2 and stays
		// hidden.
		sql("INSERT INTO T_ABI_AI_QUERY_AUTH VALUES ('CS3', 'role', 'CR1'), ('CS5', 'role', 'CR2')");
		// CS4 is the only CSP1 subject with a false flag, and it is absent from every list below.
		sql("INSERT INTO T_ABI_AI_QUERY_CONFIG VALUES ('CS1', TRUE, 'Ask about orders'), ('CS2', TRUE, NULL), ('CS3', TRUE, NULL),"
				+ " ('CS4', FALSE, NULL), ('CS5', TRUE, NULL)");
		// Both suggestions belong to CS1; the third column is their order.
		sql("INSERT INTO T_ABI_AI_QUERY_SUGGEST (FSUBJECTID, FCONTENT, FORDER) VALUES ('CS1', 'Orders last month?', 2), ('CS1', 'Top region?', 1)");
		// DC2 is a child of DC1.
		sql("INSERT INTO T_DW_CATALOG VALUES ('DC1', NULL, 'Finance', 0), ('DC2', 'DC1', 'Ledger', 3), ('DC3', NULL, 'Sales data', 2)");
		// The two JSON strings bind in order to CT1 and CA1; CT1's source carries a password that
		// the service must leave out of its answer.
		sql("INSERT INTO T_ABI_SUBJECT_RESOURCE VALUES ('CT1', 'CS1', 'orders', 'source', ?), ('CA1', 'CS1', 'order analysis', 'analysis', ?),"
				+ " ('CT5', 'CS5', 'salaries', 'source', '{}')", "{\"source\":{\"type\":\"DB\",\"name\":\"erp\",\"password\":\"secret\"},"
				+ "\"fields\":[{\"name\":\"region\"}]}", "{\"measures\":[\"amount\"]}");
		// P01 appears twice, as versions 2.0 (row 301) and 1.0 (row 303), and the two rows have
		// different letter columns.
		sql("INSERT INTO T_CBI_LEGAL_DOCUMENT VALUES (301, 'Privacy policy', 'P01', '2.0', 'u1', TRUE, 'A', 2),"
				+ " (302, 'Terms', 'T01', '1.1', 'u2', FALSE, 'A', 1), (303, 'Old policy', 'P01', '1.0', 'u0', TRUE, 'B', 3)");
	}

	@AfterAll
	static void clearSettings() {
		// Also clears the phone and picture settings that profileSettingsAndPrivacyAgreements
		// sets.
		System.clearProperty("abi.user.id");
		System.clearProperty("abi.user.roles");
		System.clearProperty("abi.user.phone");
		System.clearProperty("abi.user.picturefield");
	}

	private static JSONObject call(String method, String json) {
		return JSON.parseObject(AbiHost.call(CHAT, method, json));
	}

	/**
	 * Takes each row's id in order, so the list comparisons check ordering as well.
	 */
	private static List<String> ids(JSONArray rows) {
		return rows.stream().map(row -> ((JSONObject) row).getString("id")).collect(Collectors.toList());
	}

	@Test
	void subjectListsJoinSpaceSubjectsGrantedSubjectsAndTheCatalogue() {
		// The arguments are page number, page size and keyword, and null means no filter. The
		// expected rows are CS1 and CS2 from the space, CS3 by grant, then catalogue entries DC2
		// and DC3, with DC1 left out.
		JSONObject all = call("getAllSubjectByPage", "[1, 10, null]");
		assertEquals("[CS1, CS2, CS3, DC2, DC3]", ids(all.getJSONArray("rows")).toString());
		assertEquals("DC", all.getJSONArray("rows").getJSONObject(4).getString("custom"));
		// The keyword "Sales" matches CS1, CS2 and DC3 (CS4 is excluded), so totalRow is 3 and
		// page 2 of size 2 holds only the third match, DC3.
		JSONObject page = call("getAllSubjectByPage", "[2, 2, \"Sales\"]");
		assertEquals(3, page.getIntValue("totalRow"));
		assertEquals("[DC3]", ids(page.getJSONArray("rows")).toString());
		// Stock matches only CS3, which is reached through the role grant.
		assertEquals("[CS3]", ids(call("getABISubjectByPage", "[1, 10, \"Stock\"]").getJSONArray("rows")).toString());

		JSONArray topics = call("getAllUserfulTopic", "{\"keyword\":\"Sales\"}").getJSONObject("data").getJSONArray("data");
		// CS2 has the later timestamp and comes before CS1.
		assertEquals("[CS2, CS1]", ids(topics).toString());
		assertEquals("Ask about orders", topics.getJSONObject(1).getString("inputTips"));
		// The suggestions come back with seq 2 before seq 1, not sorted by ascending seq.
		assertEquals("[{\"question\":\"Orders last month?\",\"seq\":2},{\"question\":\"Top region?\",\"seq\":1}]",
				topics.getJSONObject(1).getJSONArray("questions").toJSONString());
	}

	@Test
	void profileSettingsAndPrivacyAgreements() {
		System.setProperty("abi.user.phone", "139");
		System.setProperty("abi.user.picturefield", "img/me.png");
		// Phone and picture come from the system properties, and the picture path is appended to
		// the host prefix.
		JSONObject user = call("getUserInfo", "{}").getJSONObject("data").getJSONObject("data");
		assertEquals("139", user.getString("phone"));
		assertEquals("http://localhost:8080/ierp/img/me.png", user.getString("picture"));
		assertEquals("false", user.getString("largefont_mode"));
		assertEquals("true", user.getJSONObject("feature_guide").getString("largefont_mode"));
		// Each call changes one setting: large-font mode turns on and its feature guide flag turns
		// false, so both values are swapped on the next read.
		call("userDefined", "{\"type\":\"largefont_mode\",\"value\":\"true\"}");
		call("userDefined", "{\"type\":\"feature_guide\",\"value\":\"largefont_mode\"}");
		user = call("getUserInfo", "{}").getJSONObject("data").getJSONObject("data");
		assertEquals("true", user.getString("largefont_mode"));
		assertEquals("false", user.getJSONObject("feature_guide").getString("largefont_mode"));

		assertEquals("/kapi/v2/sse/service?svc=kd.bos.mservice.abi.ai.common.sse.ABISSEService",
				call("getAppGlobalConfig", "{}").getJSONObject("data").getJSONObject("data").getString("AppGlobal_SSE_URL"));
		assertEquals("ChatBI", call("getAssistantInfo", "{}").getJSONObject("data").getJSONObject("data").getString("name"));
		JSONArray policies = call("getPrivacyPolicy", "{}").getJSONObject("data").getJSONArray("data");
		// Only one P01 row is returned, the version 2.0 one, and T01 comes first.
		assertEquals("[T01, P01]", policies.stream().map(p -> ((JSONObject) p).getString("code")).collect(Collectors.toList()).toString());
		assertEquals("2.0", policies.getJSONObject(1).getString("version"));

		// The id inside the request is not used as the stored row id, as the loop below checks.
		String sign = "{\"isAgree\":%s,\"privacyPolicys\":[{\"name\":\"Privacy policy\",\"code\":\"P01\",\"version\":\"2.0\",\"id\":\"7\"}]}";
		// Agreeing and then disagreeing leaves two rows: the earlier becomes B with status 1 and
		// the newer is A with status 0.
		assertTrue(call("signPrivacyPolicy", String.format(sign, "true")).getBoolean("success"));
		assertTrue(call("signPrivacyPolicy", String.format(sign, "false")).getBoolean("success"));
		List<String> records = DB.query(DBRoute.of("aidb"), "SELECT ID, ISHISTORICAL, PRIVACYSTATUS, LEGALDOCUMENT FROM T_CBI_PRIVACY_AGREEMENT"
				+ " WHERE CREATERFIELD = 300001 ORDER BY ID", null, rs -> {
					List<String> rows = new ArrayList<>();
					while (rs.next()) {
						assertNotEquals(7L, rs.getLong("ID"));
						rows.add(rs.getString("ISHISTORICAL") + rs.getString("PRIVACYSTATUS") + " " + rs.getString("LEGALDOCUMENT"));
					}
					return rows;
				});
		assertEquals("[B1 Privacy policy, A0 Privacy policy]", records.toString());
		// A signing record exists for P01, so hadSign is true even after the disagreement.
		assertTrue(call("checkPrivacyPolicyState", "{\"codes\":\"P01\"}").getJSONObject("data").getJSONObject("data").getBoolean("hadSign"));
	}

	@Test
	void signingNeedsTheAgreeFlagAndTheAgreements() {
		// Signing fails without isAgree and fails without the agreement list.
		assertFalse(call("signPrivacyPolicy", "{\"privacyPolicys\":[{\"code\":\"P01\"}]}").getBoolean("success"));
		assertFalse(call("signPrivacyPolicy", "{\"isAgree\":true}").getBoolean("success"));
	}

	@Test
	void resourcesAndTableModelsFollowTheSubjectPermission() {
		// CS1 lists its analysis before its table.
		assertEquals("[CA1, CT1]", ids(call("listBySubjectId", "{\"subjectId\":\"CS1\"}").getJSONArray("data")).toString());
		// CS5 is out of this user's reach, so the permission message replaces the data; a missing
		// subjectId comes back as the IllegalArgumentException text.
		assertEquals("无权访问该主题资源", call("listBySubjectId", "{\"subjectId\":\"CS5\"}").getString("errorMsg"));
		assertEquals("java.lang.IllegalArgumentException: 主题 ID 不能为空", call("listBySubjectId", "{}").getString("errorMsg"));

		JSONObject source = call("loadSourceTableModel", "{\"subjectId\":\"CS1\",\"tableId\":\"CT1\"}").getJSONObject("data");
		// The model user is the space creator, not the caller, and the source comes back without
		// its password.
		assertEquals("300009", source.getString("modelUserId"));
		assertEquals("erp", source.getJSONObject("source").getString("name"));
		assertNull(source.getJSONObject("source").getString("password"));
		JSONObject analysis = call("loadSourceTableModel", "{\"subjectId\":\"CS1\",\"tableId\":\"CA1\"}").getJSONObject("data");
		assertEquals("[\"amount\"]", analysis.getJSONObject("model").getString("measures"));
		assertEquals("无权访问该主题资源", call("loadSourceTableModel", "{\"subjectId\":\"CS5\",\"tableId\":\"CT5\"}").getString("errorMsg"));
		// CT5 exists but belongs to CS5, so asking for it under CS1 fails.
		assertFalse(call("loadSourceTableModel", "{\"subjectId\":\"CS1\",\"tableId\":\"CT5\"}").getBoolean("success"));
	}

	@Test
	void traceFindsTheSentenceHoldingTheTarget() {
		// forceRefresh is sent as a string.
		JSONObject trace = call("traceData", "{\"sessionId\":\"s\",\"context\":\"Sales rose. East sold 1200 units! West fell.\","
				+ "\"target\":\"1200 units\",\"forceRefresh\":\"true\"}").getJSONObject("data");
		// Each sentence keeps its own end mark, so the match includes the exclamation mark.
		assertEquals("East sold 1200 units!", trace.getString("sentence"));
		// A target that occurs nowhere gives traceType NONE, and a request without a target fails
		// with the trace failure message.
		assertEquals("NONE", call("traceData", "{\"context\":\"Sales rose.\",\"target\":\"June\"}").getJSONObject("data").getString("traceType"));
		assertEquals("信息溯源失败，请重试", call("traceData", "{\"context\":\"Sales rose.\"}").getString("errorMsg"));
	}

	@Test
	void otherFrontEndCallsReturnWhatTheirBodiesHold() {
		String first = call("newSession", "{}").getJSONObject("data").getJSONObject("data").getString("sessionId");
		// Each new session gets a fresh id.
		assertNotEquals(first, call("newSession", "{}").getJSONObject("data").getJSONObject("data").getString("sessionId"));
		assertEquals("", call("stop", "{}").getJSONObject("data").getString("data"));
		assertEquals("[]", call("getChartCollect", "{\"bizId\":\"1\"}").getJSONObject("data").getString("data"));
		// queryAnalysis must be the string "true"; a JSON boolean makes the call fail.
		assertTrue(call("getAgentAnalysisInfo", "{\"queryAnalysis\":\"true\"}").getBoolean("success"));
		assertFalse(call("getAgentAnalysisInfo", "{\"queryAnalysis\":true}").getBoolean("success"));
	}
}
