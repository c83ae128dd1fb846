/*
 * Integration tests for the AI REST controller, run through AbiHost.call against a seeded aidb
 * database. The @BeforeAll setup starts the app, sets the acting user and file directory as system
 * properties, inserts spaces, subjects, table resources and AI configs, then opens one chat
 * session that most requests reuse through the @session placeholder. Helpers parse each response
 * in field order, so tests can compare nested JSON as exact strings. The tests cover table and
 * field retrieval, the session and subject checks, SQL validation, chart options, dashboard
 * templates, field semantics, subject listing and compact result text.
 */
package kd.bos.mservice.abi.ai.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;

class AiControllerTest {
	/**
	 * Service name given to every AbiHost.call made through call.
	 */
	private static final String AI = "kd.bos.mservice.abi.ai.rest.AiController";

	/**
	 * JUnit supplies a fresh directory, which becomes abi.file.dir for the whole class.
	 */
	@TempDir
	static Path fileDir;

	/**
	 * Shared by all tests; the dashboard test deletes it and replaces it with a new one.
	 */
	private static String session;

	/**
	 * Every seed statement goes to the aidb route, with params bound to the ? markers.
	 */
	private static void sql(String sql, Object... params) {
		DB.update(DBRoute.of("aidb"), sql, params);
	}

	@BeforeAll
	static void start() {
		new ABIAppStarter().start();
		// User 500001 is a member of space RSP1 only, so subjects RS1 and RS3 are visible and RS2
		// is not.
		System.setProperty("abi.user.id", "500001");
		System.setProperty("abi.file.dir", fileDir.toString());
		// Both spaces are created by 500009, so the acting user reaches RSP1 only through
		// membership.
		sql("INSERT INTO T_ABI_COLLABORATION_SPACE (FID, FNAME, FCREATORID) VALUES ('RSP1', 'sales', '500009'), ('RSP2', 'hr', '500009')");
		sql("INSERT INTO T_ABI_SPACE_MEMBER VALUES ('RSP1', '500001'), ('RSP1', '500002')");
		sql("INSERT INTO T_ABI_SUBJECT VALUES ('RS1', 'Retail', NULL, 'RSP1', NULL), ('RS2', 'Wages', NULL, 'RSP2', NULL),"
				+ " ('RS3', 'Logs', NULL, 'RSP1', NULL)");
		// Only RS1 and RS2 get an AI query config row; RS3 has none.
		sql("INSERT INTO T_ABI_AI_QUERY_CONFIG VALUES ('RS1', TRUE, NULL), ('RS2', TRUE, NULL)");
		// Builds 501 row objects {"n":0} to {"n":500}, with a comma before every one but the
		// first, so the hits table exceeds the 500-row cap checked later.
		StringBuilder big = new StringBuilder();
		for (int i = 0; i < 501; i++) {
			big.append(i == 0 ? "" : ",").append("{\"n\":").append(i).append('}');
		}
		// Resource JSON holds an optional alias, typed fields and rows; the O'Neil row exercises
		// quote escaping in SQL and filters.
		sql("INSERT INTO T_ABI_SUBJECT_RESOURCE VALUES ('RT1', 'RS1', 'orders', 'source', ?), ('RT2', 'RS1', 'customers', 'source', ?),"
				+ " ('RT3', 'RS2', 'wages', 'source', ?), ('RT4', 'RS3', 'hits', 'source', ?)",
				"{\"alias\":\"订单\",\"fields\":[{\"name\":\"region\",\"alias\":\"地区\",\"dataType\":\"STRING\"},"
						+ "{\"name\":\"customer_id\",\"dataType\":\"STRING\"},{\"name\":\"amount\",\"alias\":\"销售额\",\"dataType\":\"NUMBER\"}],"
						+ "\"rows\":[{\"region\":\"East\",\"customer_id\":\"C1\",\"amount\":100},{\"region\":\"West\",\"customer_id\":\"C2\",\"amount\":50.5},"
						+ "{\"region\":\"East\",\"customer_id\":\"C2\",\"amount\":20},{\"region\":\"O'Neil\",\"customer_id\":\"C1\",\"amount\":1}]}",
				"{\"fields\":[{\"name\":\"customer_id\",\"dataType\":\"STRING\"},{\"name\":\"level\",\"dataType\":\"STRING\"}],"
						+ "\"rows\":[{\"customer_id\":\"C1\",\"level\":\"A\"},{\"customer_id\":\"C2\",\"level\":\"B\"}]}",
				"{\"fields\":[{\"name\":\"pay\",\"dataType\":\"NUMBER\"}],\"rows\":[{\"pay\":1}]}",
				"{\"fields\":[{\"name\":\"n\",\"dataType\":\"NUMBER\"}],\"rows\":[" + big + "]}");
		// Gives orders.region the synonym area and amount the semantic net sales; retrieval scores
		// and schema text build on these.
		sql("INSERT INTO T_ABI_AI_TABLE_CONFIG VALUES ('RTC1', 'RS1', 'RT1', ?)",
				"[{\"fieldId\":\"region\",\"fieldType\":\"TEXT\",\"synonyms\":[{\"standardWord\":\"area\",\"synonymItems\":[]}]},"
						+ "{\"fieldId\":\"amount\",\"fieldType\":\"NUMERIC\",\"bizSemantic\":\"net sales\"}]");
		session = newSession();
	}

	/**
	 * Creates a chat session for whatever abi.user.id is set and returns the id under data.id.
	 */
	private static String newSession() {
		return JSON.parseObject(AbiHost.call("kd.bos.mservice.abi.ai.harness.OpenCodeChatService", "createSession", "{\"title\":\"t\"}"))
				.getJSONObject("data").getString("id");
	}

	/**
	 * Clears the properties so later test classes do not inherit the user or the directory.
	 */
	@AfterAll
	static void clearSettings() {
		System.clearProperty("abi.user.id");
		System.clearProperty("abi.file.dir");
	}

	/**
	 * OrderedField keeps keys in response order, which the exact string comparisons of nested
	 * arrays rely on.
	 */
	private static JSONObject call(String method, String json) {
		return JSON.parseObject(AbiHost.call(AI, method, json.replace("@session", session)), Feature.OrderedField);
	}

	/**
	 * Fails with the whole response text when status is false, then returns the data object.
	 */
	private static JSONObject data(String method, String json) {
		JSONObject result = call(method, json);
		assertTrue(result.getBooleanValue("status"), result.toJSONString());
		return result.getJSONObject("data");
	}

	/**
	 * Does no status check, because several endpoints answer with per-item arrays.
	 */
	private static JSONArray list(String method, String json) {
		return call(method, json).getJSONArray("data");
	}

	/**
	 * Walks the discovery endpoints in the order an agent would use them: describe, recall, build
	 * schema, explain, join and inspect.
	 */
	@Test
	void discoveryDescribesTablesRecallsThemAndExplainsTheRecall() {
		JSONObject dataset = data("getDatasetInfo", "[\"@session\",\"ABI\",\"ABI\",\"RS1\",[\"RS1.orders\"],[\"RS1.orders.region\"]]");
		// The test expects the orders description at index 1 of tables.
		JSONObject orders = dataset.getJSONArray("tables").getJSONObject(1);
		assertEquals("RS1.orders", orders.getString("tableName"));
		assertEquals(4, orders.getJSONObject("dataProfile").getIntValue("rowCount"));
		// Four rows give three samples: East appears twice but is listed once, in first-seen
		// order.
		assertEquals("[\"East\",\"West\",\"O'Neil\"]", orders.getJSONArray("fields").getJSONObject(0).getJSONObject("dataProfile").getString("samples"));
		assertEquals("net sales", orders.getJSONArray("fields").getJSONObject(2).getString("bizSemantic"));
		// The query east side matches only the stored value East.
		assertEquals("[\"East\"]", list("retrieveFilterValues", "[\"@session\",\"ABI\",\"ABI\",[{\"query\":\"east side\",\"table\":\"RS1.orders\","
				+ "\"field\":\"region\"}]]").getJSONObject(0).getString("values"));

		// Score 2 comes from two hits: area, a synonym of region, and net sales, the semantic of
		// amount; customers matches neither and is left out.
		JSONObject tables = list("retrieveTables", "[\"@session\",\"RS1\",[\"net sales by area\"],null]").getJSONObject(0);
		assertEquals("[{\"tableName\":\"RS1.orders\",\"alias\":\"订单\",\"score\":2,\"matchedTerms\":[\"area\",\"net sales\"]}]",
				tables.getString("tables"));
		// The schema line joins the alias 销售额 and the semantic in brackets after the type.
		assertTrue(data("buildSchemaContext", "[\"" + tables.getString("retrievalId") + "\"]").getString("schema")
				.contains("  amount NUMBER -- 销售额 (net sales)\n"));
		JSONObject fields = list("retrieveFields", "[\"@session\",[{\"tableName\":[\"RS1.orders\",\"RS1.customers\"],\"query\":\"level per area\"}]]")
				.getJSONObject(0);
		// The explanation is looked up by the retrievalId returned from retrieveFields; each field
		// scores 1 for one matched term.
		assertEquals("[\"RS1.orders.region: 得分 1，命中 area\",\"RS1.customers.level: 得分 1，命中 level\"]",
				data("explainRetrievalResult", "[\"" + fields.getString("retrievalId") + "\"]").getString("explanations"));
		// An unknown retrieval id yields an error code, not empty explanations.
		assertEquals("ABI_AI_EXPLAIN_ERROR", call("explainRetrievalResult", "[\"gone\"]").getString("errorCode"));

		// The join is inferred from the customer_id column that both tables share.
		assertEquals("RS1.orders.customer_id = RS1.customers.customer_id",
				data("suggestJoins", "{\"tableName\":[\"RS1.orders\",\"RS1.customers\"]}").getJSONArray("joins").getJSONObject(0).getString("on"));
		JSONArray metadata = list("getTableMetadata", "[\"@session\",[{\"tableName\":\"RS1.customers\"},{\"tableName\":\"RS1.stock\"}]]");
		assertEquals(2, metadata.getJSONObject(0).getJSONArray("fields").size());
		// A missing table gives an error entry in its own slot while the other table still
		// succeeds.
		assertEquals("表不存在: stock", metadata.getJSONObject(1).getString("error"));
		assertEquals("net sales", list("getFieldMetadata", "[\"@session\",[{\"tableName\":\"RS1.orders\",\"fieldName\":\"amount\"}]]")
				.getJSONObject(0).getString("bizSemantic"));
		// substring(4) drops the four characters of the RS1. prefix.
		assertEquals("customers", data("getTableInfo", "[\"@session\",\"RS1\",\"customers\"]").getString("tableName").substring(4));
		// The limit 1 keeps a single value, C1.
		assertEquals("{\"customer_id\":[\"C1\"]}", data("getFieldEnumValues", "[\"@session\",\"RS1\",\"orders\",[\"customer_id\"],1]").getString("values"));
	}

	@Test
	void sessionsAndSubjectsAreCheckedAsEachEndpointDoes() {
		// The same refusal text is expected for a foreign session id and for a subject outside the
		// user's spaces.
		String refused = "Session Id does not belong to current user";
		assertEquals(refused, call("retrieveTables", "[\"ses_other\",\"RS1\",[\"area\"],null]").getString("message"));
		assertEquals(refused, call("getTableInfo", "[\"@session\",\"RS2\",\"wages\"]").getString("message"));
		// One RS2 table in a mixed list is enough to refuse the whole request.
		assertEquals(refused, call("retrieveFields", "[\"@session\",[{\"tableName\":[\"RS1.orders\",\"RS2.wages\"],\"query\":\"pay\"}]]").getString("message"));
		assertEquals(refused, call("getTableMetadata", "[\"@session\",[{\"tableName\":\"RS1.orders\"},{\"tableName\":\"RS2.wages\"}]]").getString("message"));
		assertEquals(refused, call("getFieldMetadata", "[\"@session\",[{\"tableName\":\"RS1.orders\",\"fieldName\":\"amount\"},"
				+ "{\"tableName\":\"RS2.wages\",\"fieldName\":\"pay\"}]]").getString("message"));
		// suggestJoins takes no session, so the test only checks that status is false.
		assertFalse(call("suggestJoins", "{\"tableName\":[\"RS1.orders\",\"RS2.wages\"]}").getBooleanValue("status"));
		assertEquals(refused, call("getDatasetInfo", "[\"ses_other\",\"ABI\",\"ABI\",\"RS1\",null,null]").getString("message"));
		// With channel KWORK the foreign session is expected to pass, unlike with channel ABI.
		assertTrue(call("getDatasetInfo", "[\"ses_other\",\"KWORK\",\"ABI\",\"RS1\",null,null]").getBooleanValue("status"));
		// A null session on this KWORK and DC pair fails with the metadata error code.
		assertEquals("ABI_AI_METADATA_ERROR", call("getDatasetInfo", "[null,\"KWORK\",\"DC\",\"RS1\",null,null]").getString("errorCode"));
	}

	@Test
	void queriesRunOnTheSubjectsDataAndOnlyAsSingleSelects() {
		JSONObject result = data("sqlExecute", "[\"@session\",\"ABI\",\"ABI\",null,\"RS1\","
				+ "\"SELECT region, SUM(amount) AS total FROM RS1.orders GROUP BY region ORDER BY total DESC\"]");
		// East sums 100 + 20 = 120, West 50.5, O'Neil 1, ordered by total descending.
		assertEquals("[{\"region\":\"East\",\"total\":120},{\"region\":\"West\",\"total\":50.5},{\"region\":\"O'Neil\",\"total\":1}]",
				result.getString("data"));
		// Anything but a single SELECT is rejected by validation.
		assertEquals("ABI_AI_SQL_EXECUTE_VALIDATE_ERROR", call("sqlExecute", "[\"@session\",\"ABI\",\"ABI\",null,\"RS1\",\"DELETE FROM orders\"]")
				.getString("errorCode"));

		// The quoted "RS1" schema resolves like the bare one, and 'RS1.East' is a string literal,
		// not a table. No region equals it, so all rows stay: C1 has two orders at level A and C2
		// two at level B.
		JSONObject direct = data("directSqlQuery", "[\"SELECT c.level, COUNT(*) AS n FROM RS1.orders o JOIN \\\"RS1\\\".customers c"
				+ " ON c.customer_id = o.customer_id WHERE o.region <> 'RS1.East' GROUP BY c.level ORDER BY c.level\"]");
		assertEquals("[{\"level\":\"A\",\"n\":2},{\"level\":\"B\",\"n\":2}]", direct.getString("data"));
		// directSqlQuery finds the subject from the table prefix and checks access to it.
		assertEquals("当前用户无权操作该主题: subjectId=RS2", call("directSqlQuery", "[\"SELECT pay FROM RS2.wages\"]").getString("message"));
		// A query whose only source is a subquery is rejected.
		assertEquals("ABI_AI_DIRECT_SQL_VALIDATE_ERROR", call("directSqlQuery", "[\"SELECT * FROM (SELECT 1) t\"]").getString("errorCode"));
	}

	@Test
	void chartOptionsGetASeriesListAndNeedAxesForAxisCharts() {
		// A single series object is wrapped into a one-element list.
		JSONObject option = data("showEcharts", "[\"s\",\"{\\\"xAxis\\\":{},\\\"yAxis\\\":{},\\\"series\\\":{\\\"type\\\":\\\"bar\\\"}}\"]");
		assertEquals("[{\"type\":\"bar\"}]", option.getJSONObject("option").getString("series"));
		// A line series without both axes is refused, and the message names its index.
		assertEquals("series[0] 为 line 图，需要 xAxis 和 yAxis", call("showEcharts", "[\"s\",\"{\\\"series\\\":[{\\\"type\\\":\\\"line\\\"}]}\"]")
				.getString("message"));
		assertEquals("option 缺少 series", call("showEcharts", "[\"s\",\"{}\"]").getString("message"));
	}

	@Test
	void dashboardsFillTheirTemplatesAndGoWithTheirSession() {
		// filterParams maps the filter key area to the column region, and {{filters}} marks where
		// conditions go.
		String id = data("registerDashboard", "{\"subjectId\":\"RS1\",\"sessionId\":\"@session\",\"name\":\"b\",\"queries\":["
				+ "{\"queryKey\":\"q\",\"sqlTemplate\":\"SELECT customer_id, SUM(amount) AS total FROM RS1.orders WHERE {{filters}}"
				+ " GROUP BY customer_id ORDER BY customer_id\",\"filterParams\":{\"area\":\"region\"},\"linkageDimensions\":[\"customer_id\"]}]}")
				.getString("dashboardId");
		// mergeFilterParams adds min → amount to query q and keeps area.
		data("registerDashboard", "{\"dashboardId\":\"" + id + "\",\"subjectId\":\"RS1\",\"sessionId\":\"@session\",\"queries\":["
				+ "{\"queryKey\":\"q\",\"patchMode\":\"mergeFilterParams\",\"filterParams\":{\"min\":\"amount\"}}]}");
		// The key other has no mapping and is dropped; area becomes IN and linkage adds
		// customer_id = C1. That leaves C1's East 100 and O'Neil 1, so the total is 101.
		JSONObject rows = data("executeRegisteredQuery", "{\"dashboardId\":\"" + id + "\",\"queryKey\":\"q\",\"sessionId\":\"@session\","
				+ "\"filters\":\"{\\\"area\\\":[\\\"East\\\",\\\"O'Neil\\\"],\\\"other\\\":1}\",\"linkage\":\"{\\\"customer_id\\\":\\\"C1\\\"}\"}");
		assertEquals("[{\"customer_id\":\"C1\",\"total\":101}]", rows.getString("data"));
		// min 20 renders as amount = 20, conditions join with AND, and the quote in O'Neil is
		// doubled.
		assertEquals("SELECT customer_id, SUM(amount) AS total FROM RS1.orders WHERE region IN ('East', 'O''Neil') AND amount = 20"
				+ " GROUP BY customer_id ORDER BY customer_id", data("previewRegisteredQuery", "[\"" + id + "\",\"q\","
						+ "\"{\\\"area\\\":[\\\"East\\\",\\\"O'Neil\\\"],\\\"min\\\":20}\",null]").getString("finalSql"));

		// 500002 is also a member of RSP1, so only session ownership separates the two users;
		// finally restores 500001 for the other tests.
		System.setProperty("abi.user.id", "500002");
		try {
			String theirs = newSession();
			// A dashboard stays bound to the session it was registered under, even for a user who
			// can see the subject.
			assertEquals("dashboardId不属于当前会话: " + id, call("registerDashboard", "{\"dashboardId\":\"" + id + "\",\"subjectId\":\"RS1\",\"sessionId\":\""
					+ theirs + "\",\"queries\":[{\"queryKey\":\"q\",\"sqlTemplate\":\"SELECT 1 FROM RS1.orders\"}]}").getString("message"));
			assertEquals("Session Id does not belong to current user", call("registerDashboard", "{\"dashboardId\":\"" + id
					+ "\",\"subjectId\":\"RS1\",\"sessionId\":\"@session\",\"queries\":[]}").getString("message"));
		} finally {
			System.setProperty("abi.user.id", "500001");
		}

		// RS3 needs no AI query config to register, and the template names hits without a subject
		// prefix.
		String big = data("registerDashboard", "{\"subjectId\":\"RS3\",\"sessionId\":\"" + newSession() + "\",\"queries\":[{\"queryKey\":\"all\","
				+ "\"sqlTemplate\":\"SELECT n FROM hits\"}]}").getString("dashboardId");
		// With channel KWORK no sessionId is sent.
		JSONObject capped = data("executeRegisteredQuery", "{\"dashboardId\":\"" + big + "\",\"queryKey\":\"all\",\"channel\":\"KWORK\"}");
		// rowCount reports all 501 rows while the data array is capped at 500.
		assertEquals(501, capped.getIntValue("rowCount"));
		assertEquals(500, capped.getJSONArray("data").size());

		// Deleting the session removes the dashboards registered under it, while big belongs to
		// another session and survives.
		AbiHost.call("kd.bos.mservice.abi.ai.harness.OpenCodeChatService", "deleteSession", "{\"sessionId\":\"" + session + "\"}");
		assertEquals("dashboardId不存在: " + id, call("previewRegisteredQuery", "[\"" + id + "\",\"q\",null,null]").getString("message"));
		assertTrue(call("previewRegisteredQuery", "[\"" + big + "\",\"all\",null,null]").getBooleanValue("status"));
		// Replaces the deleted session so tests that run later still have a valid one.
		session = newSession();
	}

	@Test
	void templatesAreCheckedWhenRegisteredAndWhenFilled() {
		// Template for registrations with one query q; %s takes the SQL.
		String register = "{\"subjectId\":\"RS1\",\"sessionId\":\"@session\",\"queries\":[{\"queryKey\":\"q\",\"sqlTemplate\":\"%s\"}]}";
		assertEquals("sqlTemplate只能是单条 SELECT 查询", call("registerDashboard", String.format(register, "UPDATE orders SET amount = 0")).getString("message"));
		// Any placeholder other than {{filters}} is rejected at registration.
		assertEquals("sqlTemplate只支持 {{filters}} 占位符", call("registerDashboard", String.format(register, "SELECT * FROM orders WHERE {{area}}"))
				.getString("message"));
		String id = data("registerDashboard", String.format(register, "SELECT * FROM orders")).getString("dashboardId");
		// Patching a queryKey the dashboard does not have fails.
		assertEquals("ABI_AI_DASHBOARD_REGISTER_ERROR", call("registerDashboard", "{\"dashboardId\":\"" + id + "\",\"subjectId\":\"RS1\","
				+ "\"sessionId\":\"@session\",\"queries\":[{\"queryKey\":\"x\",\"patchMode\":\"mergeFilterParams\"}]}").getString("errorCode"));
		data("registerDashboard", "{\"dashboardId\":\"" + id + "\",\"subjectId\":\"RS1\",\"sessionId\":\"@session\",\"queries\":[{\"queryKey\":\"q\","
				+ "\"patchMode\":\"mergeFilterParams\",\"filterParams\":{\"area\":\"region\"}}]}");
		// Without filters, a template that has no placeholder comes back unchanged.
		assertEquals("SELECT * FROM orders", data("previewRegisteredQuery", "[\"" + id + "\",\"q\",null,null]").getString("finalSql"));
		// Filters sent to a template without {{filters}} raise an error instead of being ignored.
		assertEquals("sqlTemplate缺少 {{filters}} 占位符，无法应用筛选条件", call("previewRegisteredQuery", "[\"" + id + "\",\"q\","
				+ "\"{\\\"area\\\":\\\"East\\\"}\",null]").getString("message"));
		// A path-like id is reported as not found.
		assertEquals("dashboardId不存在: ../x", call("registerDashboard", "{\"dashboardId\":\"../x\",\"subjectId\":\"RS1\",\"sessionId\":\"@session\"}")
				.getString("message"));
		assertTrue(data("getDashboardIconSprite", "").getString("svg").contains("<symbol id=\"icon-bar\""));
	}

	@Test
	void fieldSemanticsAndCalcFieldsAreSavedAndReadBack() {
		// The save resolves orders to its resource id RT1; a synonym entry may omit synonymItems.
		JSONObject saved = data("saveFieldAiConfig", "{\"subjectId\":\"RS1\",\"tableName\":\"orders\",\"fieldName\":\"region\",\"sessionId\":\"@session\","
				+ "\"businessSemantic\":\"sales area\",\"synonyms\":[{\"standardWord\":\"area\",\"synonymItems\":[\"zone\"]},{\"standardWord\":\"district\"}]}");
		assertEquals("RT1", saved.getString("tableId"));
		assertEquals("sales area", data("getFieldBizSemantic", "[\"RS1\",\"orders\",\"region\"]").getString("bizSemantic"));
		// Metadata lists only the standard words, so area and district appear but not zone.
		assertEquals("[\"area\",\"district\"]", list("getFieldMetadata", "[\"@session\",[{\"tableName\":\"RS1.orders\",\"fieldName\":\"region\"}]]")
				.getJSONObject(0).getString("synonyms"));
		// customers has no row in T_ABI_AI_TABLE_CONFIG, so saving a field there fails.
		assertEquals("ABI_AI_FIELD_CONFIG_NOT_FOUND", call("saveFieldAiConfig", "{\"subjectId\":\"RS1\",\"tableName\":\"customers\",\"fieldName\":\"level\","
				+ "\"sessionId\":\"@session\"}").getString("errorCode"));
		// customer_id has no entry in the orders config, so exists is false and no error is
		// raised.
		assertFalse(data("getFieldBizSemantic", "[\"RS1\",\"orders\",\"customer_id\"]").getBooleanValue("exists"));

		String calc = "{\"subjectId\":\"RS1\",\"tableName\":\"orders\",\"calcFieldName\":\"gross\",\"bizDesc\":\"%s\"}";
		assertEquals("gross", data("saveCalcField", String.format(calc, "before returns")).getString("calcFieldName"));
		// A second save with the same name gets the suffix _1 instead of overwriting.
		assertEquals("gross_1", data("saveCalcField", String.format(calc, "after returns")).getString("calcFieldName"));
		assertEquals("after returns", data("getFieldBizSemantic", "[\"RS1\",\"orders\",\"gross_1\"]").getString("bizSemantic"));
		assertEquals("当前用户无权操作该主题: subjectId=RS2", call("getFieldBizSemantic", "[\"RS2\",\"wages\",\"pay\"]").getString("message"));
	}

	@Test
	void subjectListTraceAndHelpDocuments() {
		// Only Retail contains Re; RS2 and RS3 do not.
		JSONArray subjects = data("getSubjectList", "[null,null,\"Re\"]").getJSONArray("rows");
		assertEquals("RS1", subjects.getJSONObject(0).getString("id"));
		assertEquals(1, subjects.size());
		assertEquals("TEXT", data("traceData", "[\"s\",\"Up. East sold 120!\",\"120\",null]").getString("traceType"));
		// The help document list is empty in this setup.
		assertEquals("[]", call("getAgentBaseHelpDocument", "{}").getString("data"));
	}

	@Test
	void theTenantMayAskForCompactResultText() {
		// Setting the property switches sqlExecute to compact text; finally clears it so other
		// tests get JSON.
		System.setProperty("abi.opencode.openapiToonResponse", "true");
		try {
			// Rows are sorted by n descending and then region, so East (2) comes before O'Neil and
			// West (1 each). Values are padded to the widest, O'Neil's six characters, so East
			// gets two spaces.
			assertEquals("columns[2]: region,n\ndata[3]{region,n}:\n  East  ,2\n  O'Neil,1\n  West  ,1\nrowCount: 3",
					call("sqlExecute", "[\"@session\",\"ABI\",\"ABI\",null,\"RS1\",\"SELECT region, COUNT(*) AS n FROM orders"
							+ " GROUP BY region ORDER BY n DESC, region\"]").getString("data"));
		} finally {
			System.clearProperty("abi.opencode.openapiToonResponse");
		}
	}
}
