/*
 * Drives the embedded AI assistant end to end through AbiHost. Each test opens a list page built
 * from the PAGE template, runs chat turns through the input, classify and process auto-test
 * actions, and then checks several results: the QFilters on the list view, the summary from
 * OutputAction, the records and schemas returned by EmbeddedAssistantService, and rows in the qing
 * database. Every turn of one page shares the session id "s-" plus the page id, and only the last
 * JSON line of an action's reply is parsed. The app starter runs before every test, and the user
 * id property is cleared after each one, so switching users in one test never carries into the
 * next.
 */
package kd.bos.mservice.abi.aiassistant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

class EmbeddedAssistantTest {
	/**
	 * Package prefix that run and service put in front of short action and service names before
	 * calling AbiHost.
	 */
	private static final String A = "kd.bos.mservice.abi.aiassistant.";

	private static final String PAGE = "{'pageId':'@page','rootPageId':'root-@page','appId':'pm','billFormId':'@bill','title':'采购订单列表',"
			+ "'qingViewAdded':true,'entities':[{'id':'po'},{'id':'entry','parentId':'po'}],'fields':["
			+ "{'entity':'po','key':'status','caption':'单据状态','type':'TEXT','list':true,'filter':true,'items':['暂存','已提交','已审核']},"
			+ "{'entity':'po','key':'supplier','caption':'供应商','type':'TEXT','list':true,'filter':true,'items':['华东供应商','华南供应商']},"
			+ "{'entity':'po','key':'biztime','caption':'业务日期','type':'DATE','list':true,'filter':true},"
			+ "{'entity':'po','key':'amount','caption':'价税合计','type':'NUMBER','list':true,'filter':true}]}";

	@BeforeEach
	void start() {
		new ABIAppStarter().start();
	}

	@AfterEach
	void clearSettings() {
		System.clearProperty("abi.user.id");
	}

	private static void openPage(String pageId, String billFormId) {
		// Placeholders are replaced first and the quotes are swapped afterwards. For example,
		// openPage("chart", "po_chart") sends pageId "chart", rootPageId "root-chart" and
		// billFormId "po_chart" as valid JSON.
		AbiHost.call("kd.bos.mvc.SessionManager", "openListView", PAGE.replace("@page", pageId).replace("@bill", billFormId).replace('\'', '"'));
	}

	// each response of the action to the chat turn, one a line
	private static String run(String action, String pageId, String dialogId, String input) {
		// The turn's own pageId is always "test"; the real page reaches the assistant only through
		// the InputAction input in flow. sendUserChat calls must therefore use "s-" plus the page
		// id to land in the same session.
		JSONObject turn = new JSONObject().fluentPut("pageId", "test").fluentPut("sessionId", "s-" + pageId).fluentPut("dialogId", dialogId)
				.fluentPut("input", input);
		return AbiHost.call(A + action, "invoke", turn.toJSONString());
	}

	private static JSONObject turn(String action, String pageId, String dialogId, String input) {
		String out = run(action, pageId, dialogId, input);
		// Keeps only the text after the last newline. With a one-line reply, lastIndexOf gives -1
		// and substring(0) keeps the whole reply.
		return JSON.parseObject(out.substring(out.lastIndexOf('\n') + 1));
	}

	// the auto-test flow of one chat turn on the page, up to the responses of the process step
	private static String flow(String pageId, String dialogId, String input) {
		turn("autotest.InputAction", pageId, dialogId, "{\"pageId\":\"" + pageId + "\"}");
		turn("autotest.TestClassifyIntentAction", pageId, dialogId, input);
		// Returns the process step's raw multi-line reply, so a caller can look at intermediate
		// messages as well as the final one.
		return run("autotest.TestProcessIntentAction", pageId, dialogId, input);
	}

	private static JSONObject ask(String pageId, String dialogId, String input) {
		String out = flow(pageId, dialogId, input);
		return JSON.parseObject(out.substring(out.lastIndexOf('\n') + 1));
	}

	private static String output(String pageId, String dialogId) {
		return turn("autotest.OutputAction", pageId, dialogId, "").getString("message");
	}

	private static JSONObject service(String method, String json) {
		return JSON.parseObject(AbiHost.call(A + "EmbeddedAssistantService", method, json));
	}

	private static String schemaXml(JSONObject loadSchema) {
		// The schema content is read as bytes and decoded as UTF-8 to get the chart model XML that
		// tests search.
		return new String(loadSchema.getJSONObject("data").getJSONObject("schemaContent").getBytes("content"), StandardCharsets.UTF_8);
	}

	private static List<String> listFilters(String pageId) {
		ListView view = (ListView) SessionManager.getCurrent().getViewNoPlugin(pageId);
		// Reads the list view of the current session without plugins and serializes each QFilter,
		// so expected values are strings such as status EQUAL ["已提交"].
		return view.getFilters().stream().map(QFilter::toSerializedString).collect(Collectors.toList());
	}

	@Test
	void gateRefusesWithoutTheEditionOrTheTenantSwitch() {
		openPage("gate", "po_gate");
		// Nothing here sets the edition or the tenant switch, so the intervention action answers
		// with ERROR and its fixed message.
		JSONObject refusal = turn("action.QingInterventionAction", "gate", "g1", "过滤已提交的单据");
		assertEquals("ERROR", refusal.getString("status"));
		assertEquals("嵌入式AI分析助手即将上线，敬请期待！", refusal.getString("message"));
	}

	@Test
	void filterTurnAppliesTheValidFiltersToTheList() {
		openPage("filter", "po_filter");
		// The turn asks for three conditions, and the end date of the range has no leading zero in
		// its month.
		JSONObject reply = ask("filter", "f1", "过滤已提交的单据，价税合计大于1000，业务日期从2024-01-01到2024-3-31");
		assertEquals("我已将“采购订单”单据按照以下方式过滤。", reply.getString("message"));
		// Only the status and amount conditions reach the list.
		assertEquals("[status EQUAL [\"已提交\"], amount GREATER [\"1000\"]]", listFilters("filter").toString());
		// the malformed date is kept in the record as an invalid filter and is not applied
		assertEquals("filter:单据状态 等于 已提交,业务日期 从...到... 2024-01-01,2024-3-31,价税合计 大于 1000;", output("filter", "f1"));
		JSONArray filters = service("loadRecord", "{\"dialogId\":\"f1\",\"type\":\"FILTER\"}").getJSONObject("data")
				.getJSONObject("content").getJSONArray("filters");
		// Index 1 is the date condition, because the record keeps the order status, date, amount,
		// as the output string above shows.
		assertEquals("FIELD_FILTER_INVALID", filters.getJSONObject(1).getString("filterValidError"));
	}

	@Test
	void datesOnOneFieldMergeIntoOneRange() {
		openPage("dates", "po_dates");
		ask("dates", "t1", "过滤业务日期为2024-01-01或本月的单据");
		String monthEnd = LocalDate.now().with(TemporalAdjusters.lastDayOfMonth()).toString();
		// The single date and "this month" on biztime merge into one BETWEEN. Its end is computed
		// at run time as the last day of the current month, so a run in a 30-day month expects the
		// 30th.
		assertEquals("[biztime BETWEEN [\"2024-01-01\",\"" + monthEnd + "\"]]", listFilters("dates").toString());
	}

	@Test
	void removalsClearTheirFieldsAndReFilterReplacesTheListFilter() {
		openPage("refilter", "po_refilter");
		ask("refilter", "r1", "过滤华东供应商的单据");
		ask("refilter", "r2", "过滤已提交的单据");
		// Filters from separate dialogs accumulate on the same list: r1 adds supplier and r2 adds
		// status.
		assertEquals(2, listFilters("refilter").size());
		ask("refilter", "r3", "清空供应商的过滤");
		// Clearing the supplier filter in r3 removes only that field's condition.
		assertEquals("[status EQUAL [\"已提交\"]]", listFilters("refilter").toString());
		// The RE_FILTER chat names dialog r1. After the next turn the list holds r1's supplier
		// condition alone, and the status condition from r2 is gone.
		service("sendUserChat", "{\"skillId\":\"7\",\"sessionId\":\"s-refilter\",\"input\":\"我想要清空原有的过滤条件重新过滤\","
				+ "\"dialogId\":\"r1\",\"userChatType\":\"RE_FILTER\"}");
		JSONObject reply = ask("refilter", "r4", "我想要清空原有的过滤条件重新过滤");
		assertEquals("SUCCESS", reply.getString("status"));
		assertEquals("[supplier EQUAL [\"华东供应商\"]]", listFilters("refilter").toString());
	}

	@Test
	void chartTurnSavesAViewOfTheNamedFields() {
		openPage("chart", "po_chart");
		JSONObject reply = ask("chart", "c1", "按供应商统计价税合计前5名");
		assertEquals("这是我针对“采购订单”单据生成的分析内容。", reply.getString("message"));
		assertTrue(reply.getString("cardUrl").contains("bizTag=po_chart&tag="));
		// "前5名" becomes topN 5, sorted by the measure in descending order. The amount measure is
		// summed.
		assertEquals("chartType:Bar;dimension:供应商;measure:价税合计(SUM);attr:topN:5,sortField:价税合计,sortAscend:false,", output("chart", "c1"));
		JSONObject failed = ask("chart", "c2", "统计一下");
		assertEquals("ERROR", failed.getString("status"));
		// A question naming no field or measure gives ERROR and the fixed retry message.
		assertEquals("大模型返回结果有误，请换个问题试试。", failed.getString("message"));
	}

	@Test
	void twoIntentsRunOneAfterTheOther() {
		openPage("both", "po_both");
		String replies = flow("both", "b1", "过滤已提交的单据，按供应商统计单据数量");
		// With both intents in one input, the process step emits a SEPARATE message before the
		// chart is generated.
		assertTrue(replies.contains("\"displayType\":\"SEPARATE\",\"message\":\"正在为您生成分析内容，请稍候。\""));
		// The chart counts supplier (CNT) and carries the status filter from the same turn.
		assertEquals("chartType:Bar;dimension:供应商;measure:供应商(CNT);filter:单据状态 等于 已提交;", output("both", "b1"));
	}

	@Test
	void savingAChartNeedsItsSchemaFirst() {
		openPage("save", "po_save");
		ask("save", "v1", "按供应商统计价税合计");
		String chat = "{\"skillId\":\"7\",\"sessionId\":\"s-save\",\"input\":\"x\",\"dialogId\":\"v1\",\"userChatType\":\"SAVE_CHART\"}";
		String saveTurn = "请帮我将“按供应商统计价税合计”分析内容保存至轻分析视图";
		// Each save turn is preceded by its own SAVE_CHART chat on dialog v1.
		service("sendUserChat", chat);
		// The save fails with 5200001 before the chart's schema has been loaded.
		assertEquals(5200001, ask("save", "v2", saveTurn).getIntValue("errorCode"));
		// Loading the schema of v1 yields an XML model with po.supplier as the dimension and
		// po.amount as the measure.
		String model = schemaXml(service("loadSchema", "{\"dialogId\":\"v1\"}"));
		assertTrue(model.contains("<Dimension field=\"po.supplier\"/><Measure field=\"po.amount\"/>"));
		service("sendUserChat", chat);
		assertTrue(ask("save", "v3", saveTurn).getString("message").startsWith("保存成功"));
		// After the second save turn, the saved schema row for the bill form has the name quoted
		// in the save turn.
		assertEquals("按供应商统计价税合计", DB.query(DBRoute.of("qing"), "SELECT FSCHEMANAME FROM T_ABI_SASCHEMA WHERE FBIZTAG = ?",
				new Object[] { "po_save" }, rs -> rs.next() ? rs.getString(1) : null));
	}

	@Test
	void unknownQuestionGetsTheThreeSuggestions() {
		openPage("unknown", "po_unknown");
		assertEquals("抱歉我无法回答这样的问题。您可以基于当前单据，按照以下方式提问，让我帮您过滤单据或生成图表：",
				ask("unknown", "u1", "今天天气怎么样").getString("message"));
		JSONArray suggestions = service("loadRecord", "{\"dialogId\":\"u1\",\"type\":\"RECOMMEND\"}").getJSONObject("data")
				.getJSONObject("content").getJSONArray("recommendations");
		// The record of the refused question keeps exactly three recommendations.
		assertEquals(3, suggestions.size());
	}

	@Test
	void recordsAreChunkedAndReadOnlyByTheirCreator() {
		openPage("record", "po_record");
		ask("record", "k1", "按供应商统计单据数量");
		StringBuilder data = new StringBuilder();
		// Each append adds 9 characters, so the loop stops at 7778 appends and 70002 characters.
		// The data is then read back through loadRecord and compared in full.
		while (data.length() < 70000) {
			data.append("华东供应商,12;");
		}
		service("getRefinedInsight", "{\"dialogId\":\"k1\",\"insight\":\"old\"}");
		service("saveChartData", "{\"dialogId\":\"k1\",\"data\":\"" + data + "\"}");
		JSONObject content = service("loadRecord", "{\"dialogId\":\"k1\",\"type\":\"CHART\"}").getJSONObject("data").getJSONObject("content");
		assertEquals(data.toString(), content.getString("data"));
		// The insight saved as "old" before saveChartData reads as null afterwards.
		assertEquals(null, content.getString("insight"));
		System.setProperty("abi.user.id", "100002");
		// The same record read under another user id gives 5200002, while an unknown dialog gives
		// 5200001.
		assertEquals(5200002, service("loadRecord", "{\"dialogId\":\"k1\",\"type\":\"CHART\"}").getIntValue("errorCode"));
		assertEquals(5200001, service("loadRecord", "{\"dialogId\":\"none\",\"type\":\"CHART\"}").getIntValue("errorCode"));
	}

	@Test
	void chartCardServicesAnswerFromTheRecord() {
		openPage("card", "po_card");
		ask("card", "a1", "按供应商统计价税合计");
		JSONObject insight = service("getRefinedInsight", "{\"dialogId\":\"a1\",\"insight\":\"华东供应商最多\"}").getJSONObject("data");
		// The insight comes back wrapped in a paragraph tag and marked streamable.
		assertEquals("<p>华东供应商最多</p>", insight.getString("insight"));
		assertEquals(true, insight.getBoolean("streamable"));
		// A second call with "new" still returns the first refined insight.
		assertEquals("<p>华东供应商最多</p>", service("getRefinedInsight", "{\"dialogId\":\"a1\",\"insight\":\"new\"}").getJSONObject("data").getString("insight"));
		// The suggestions count by status and biztime, the non-numeric fields that the a1 chart on
		// supplier did not use.
		assertEquals("[\"按单据状态统计单据数量\",\"按业务日期统计单据数量\"]",
				service("getRecommendQuestions", "{\"pageId\":\"card\",\"dialogId\":\"a1\"}").getJSONArray("data").toJSONString());
		byte[] pie = "<ABIChart name=\"pie\" viewType=\"PIE\"/>".getBytes(StandardCharsets.UTF_8);
		JSONObject edited = new JSONObject().fluentPut("content", pie);
		// The schema carries an outside reference of refType map, and saving it reports success
		// false. The plain pie schema saved next is the one loadSchema then returns.
		String badMap = new JSONObject().fluentPut("content", pie).fluentPut("outsideReferences", JSON.parse("[{'uid':'r1','refType':'map'}]")).toJSONString();
		assertEquals(false, service("saveEditSchema", new JSONObject().fluentPut("dialogId", "a1").fluentPut("schemaContent", badMap).toJSONString())
				.getBoolean("success"));
		service("saveEditSchema", new JSONObject().fluentPut("dialogId", "a1").fluentPut("schemaContent", edited.toJSONString()).toJSONString());
		assertTrue(schemaXml(service("loadSchema", "{\"dialogId\":\"a1\"}")).contains("viewType=\"PIE\""));
		assertEquals(true, service("showDesigner", "{\"pageId\":\"card\",\"dialogId\":\"a1\",\"tag\":\"t\",\"title\":\"图\"}").getBoolean("data"));
		String shown = JSON.toJSONString(SessionManager.getCurrent().getView("root-card").getActionResult());
		// showDesigner answers true and puts the designer form into the action result of the root
		// view, "root-card".
		assertTrue(shown.contains("\"formId\":\"qing_embedded_ai_designer\""));
		assertEquals(false, service("getDialogStatus", "{\"tag\":\"t\"}").getJSONObject("data").getBoolean("existDatasourceCache"));
		assertEquals(true, service("resetVDB", "{}").getBoolean("data"));
	}

	@Test
	void embeddingIsNecessaryOnlyForABillUsedInTheLastWeek() {
		openPage("embed", "po_embed");
		String judge = A + "domain.EmbeddingNecessaryJudge";
		// The judge answers false before any chat turn on the page and true once a turn has been
		// recorded.
		assertEquals("false", AbiHost.call(judge, "isNecessary", "[\"embed\"]"));
		ask("embed", "e1", "过滤已提交的单据");
		assertEquals("true", AbiHost.call(judge, "isNecessary", "[\"embed\"]"));
		// Moving the recorded turn 8 days back puts it outside the window, and the judge answers
		// false again.
		DB.update(DBRoute.of("qing"), "UPDATE T_ABI_CHAT_RECORD SET FCREATEDDATE = DATEADD('DAY', -8, FCREATEDDATE) WHERE FBIZTAG = ?",
				new Object[] { "po_embed" });
		assertEquals("false", AbiHost.call(judge, "isNecessary", "[\"embed\"]"));
	}
}
