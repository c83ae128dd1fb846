/*
 * Calls the AI analysis service through AbiHost.call against two theme files written into a
 * temporary directory before the application starts. Both themes hold the same three order rows in
 * space s1. They differ only in whether the date property is selected, which decides whether trend
 * questions appear. Tests set admin and consent flags through system properties and switch the
 * language model. The per-test cleanup clears both flags and resets the model, so every test
 * starts from the defaults. Checks compare returned JSON text and error codes and, for the report,
 * the paragraphs and pictures of the Word file.
 */
package kd.bos.mservice.abi.aianalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.common.cache.ThemeDataSource;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.model.TempFileType;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;
import kd.bos.mservice.abi.aianalysis.prepare.AICustomPrepareDataCallBack;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;

class AIAnalysisServiceTest {
	private static final String SERVICE = "kd.bos.mservice.abi.aianalysis.AIAnalysisService";

	/**
	 * The %s sets whether the day property is selected.
	 */
	private static final String PROPERTIES = "[{\"name\":\"region\",\"alias\":\"地区\",\"dataType\":\"STRING\",\"selected\":true},"
			+ "{\"name\":\"amount\",\"alias\":\"销售额\",\"dataType\":\"NUMBER\",\"selected\":true},"
			+ "{\"name\":\"day\",\"alias\":\"日期\",\"dataType\":\"DATETIME\",\"selected\":%s}]";

	/**
	 * Worked sums: 华东 is 120 + 60 = 180 and 华南 is 80, the figures the report text quotes.
	 */
	private static final String ROWS = "[{\"region\":\"华东\",\"amount\":120,\"day\":\"2024-01-05\"},{\"region\":\"华南\",\"amount\":80,\"day\":\"2024-03-20\"},"
			+ "{\"region\":\"华东\",\"amount\":60,\"day\":\"2024-02-11\"}]";

	/**
	 * A chart view with a fixed region dimension; title, type and the measure list are filled in.
	 */
	private static final String VIEW = "{\"title\":\"%s\",\"type\":\"%s\",\"dimensions\":[{\"field\":\"orders.region\"}],\"measures\":[%s]}";

	private static final String SUM = "{\"field\":\"orders.amount\",\"aggregation\":\"SUM\"}";

	@TempDir
	static Path root;

	@BeforeAll
	static void themes() throws Exception {
		System.setProperty("abi.file.dir", root.toString());
		// The file directory and both theme files are in place before the starter runs.
		Files.createDirectories(root.resolve("theme"));
		theme("sales", true);
		theme("plain", false);
		new ABIAppStarter().start();
	}

	private static void theme(String id, boolean dateSelected) throws Exception {
		String model = "{\"entities\":[{\"name\":\"orders\",\"alias\":\"订单\",\"properties\":" + String.format(PROPERTIES, dateSelected) + "}],"
				+ "\"sources\":[{\"type\":\"ERPCloudDBCenter\",\"name\":\"center\"}]}";
		String theme = "{\"spaceId\":\"s1\",\"model\":" + model + ",\"data\":{\"orders\":" + ROWS + "}}";
		// Stored as theme/<id>.json; the same id is used as themeId and tag in requests.
		Files.write(root.resolve("theme").resolve(id + ".json"), theme.getBytes(StandardCharsets.UTF_8));
	}

	@AfterAll
	static void clearFolder() {
		System.clearProperty("abi.file.dir");
	}

	@AfterEach
	void clearSettings() {
		System.clearProperty("abi.user.admin");
		System.clearProperty("abi.gai.userAgree");
		// An empty body resets the language model that some tests change.
		call("setLanguageModel", "{}");
	}

	private static JSONObject call(String method, String json) {
		return JSON.parseObject(AbiHost.call(SERVICE, method, json));
	}

	private static String view(String title, String type, String measures) {
		// toJSONString on a String yields a quoted, escaped JSON string, so the view is sent as
		// text rather than as an object.
		return JSON.toJSONString(String.format(VIEW, title, type, measures));
	}

	@Test
	void entitlementIsRefusedAndConsentIsReportedInverted() {
		JSONObject licence = call("loadQingGPTLicense", "{}").getJSONObject("data");
		assertFalse(licence.getBoolean("hasQingGPTLicense"));
		assertEquals(1, licence.getIntValue("qingGPTLicenseCode"));
		System.setProperty("abi.user.admin", "true");
		System.setProperty("abi.gai.userAgree", "true");
		JSONObject agreement = call("getGaiPrivacyAgreement", "{}").getJSONObject("data");
		assertTrue(agreement.getBoolean("tenantAgreement"));
		// Even with the consent property set to true, userAgreement is expected to be false.
		assertFalse(agreement.getBoolean("userAgreement"));
		assertTrue(agreement.getBoolean("admin"));
		assertFalse(agreement.getBoolean("hasQingGPTLicense"));
	}

	@Test
	void questionBecomesViewsThenASchemaThenAnotherChartType() {
		JSONArray views = call("loadAIAnalysisView", "{\"themeId\":\"sales\",\"questionText\":\"各地区的销售额\"}").getJSONArray("data");
		assertEquals(2, views.size());
		assertEquals("Column", JSON.parseObject(views.getString(0)).getString("type"));
		// viewInfos is sent as a JSON string of the array, the same double encoding that view()
		// uses.
		JSONObject schema = call("loadAIAnalysisSchema", "{\"tag\":\"sales\",\"viewInfos\":" + JSON.toJSONString(views.toJSONString()) + "}").getJSONObject("data");
		assertEquals("各地区的销售额", schema.getJSONObject("schema").getString("schemaName"));
		assertEquals("[\"orders.region\"]", schema.getJSONObject("chartInfo").getString("dimensions"));
		assertEquals("orders.amount", schema.getJSONObject("chartInfo").getJSONArray("measures").getJSONObject(0).getString("name"));
		// Converting the first view to Bar returns a book whose first page model carries the new
		// type.
		JSONObject book = call("translateChartType", "{\"tag\":\"sales\",\"viewType\":\"Bar\",\"view\":" + JSON.toJSONString(views.getString(0)) + "}");
		assertEquals("Bar", book.getJSONObject("data").getJSONArray("pages").getJSONObject(0).getJSONObject("model").getString("viewType"));
	}

	@Test
	void viewsThatDoNotFitAreFixedSkippedOrRefused() {
		// A pie with two measures is unfit, and Donut is not a known type.
		String unfitThenUnknown = "[" + view("pie", "Pie", SUM + "," + SUM) + "," + view("donut", "Donut", SUM) + "]";
		JSONObject schema = call("loadAIAnalysisSchema", "{\"tag\":\"sales\",\"viewInfos\":" + JSON.toJSONString(unfitThenUnknown) + "}").getJSONObject("data");
		assertEquals("donut", schema.getJSONObject("chartInfo").getString("title"));
		// The unfit pie is skipped, and the unknown donut falls back to Column while keeping its
		// title.
		assertEquals("Column", schema.getJSONObject("chartInfo").getString("viewType"));
		String onlyUnfit = "[" + view("pie", "Pie", SUM + "," + SUM) + "]";
		// When nothing is left after skipping, the schema call fails with its own code.
		assertEquals(5100008, call("loadAIAnalysisSchema", "{\"tag\":\"sales\",\"viewInfos\":" + JSON.toJSONString(onlyUnfit) + "}").getIntValue("errorCode"));
		// The unsupported target type, the question unrelated to the theme and the unknown theme
		// each get a distinct code.
		assertEquals(5100005, call("translateChartType", "{\"tag\":\"sales\",\"viewType\":\"Kpi\",\"view\":" + view("k", "Column", SUM) + "}").getIntValue("errorCode"));
		assertEquals(5100002, call("loadAIAnalysisView", "{\"themeId\":\"sales\",\"questionText\":\"今天天气如何\"}").getIntValue("errorCode"));
		assertEquals(1300001, call("loadAIAnalysisView", "{\"themeId\":\"none\",\"questionText\":\"各地区的销售额\"}").getIntValue("errorCode"));
	}

	@Test
	void themeSuitsAIAnalysisOnlyInItsSpace() {
		JSONObject result = call("checkSupportAIAnalysis", "{\"themeId\":\"sales\",\"spaceId\":\"s1\"}").getJSONObject("data");
		assertTrue(result.getBoolean("isSupportAIAnalysis"));
		assertEquals(0, result.getJSONArray("unSupportSourceType").size());
		// The same theme asked for from another space is refused with the code an unknown theme
		// gets.
		assertEquals(1300001, call("checkSupportAIAnalysis", "{\"themeId\":\"sales\",\"spaceId\":\"s2\"}").getIntValue("errorCode"));
	}

	@Test
	void streamedFollowUpQuestionsArePolledToTheEnd() {
		String chartInfo = "{\"dimensions\":[\"orders.region\"],\"measures\":[{\"name\":\"orders.amount\",\"aggregation\":\"SUM\"}],\"title\":\"各地区销售额\",\"viewType\":\"Column\"}";
		// touch starts the task and returns its id. The question already asked is passed along so
		// that it can be left out.
		String taskId = call("touchAsyncLoadRecommendedQuestions", "{\"tag\":\"sales\",\"chartInfo\":" + chartInfo + ",\"questions\":[\"不同地区的销售额对比如何？\"]}").getString("data");
		List<Object> questions = new ArrayList<>();
		// Polling starts at index 0, and each reply supplies the next index and the end flag.
		JSONObject poll = new JSONObject().fluentPut("index", 0);
		while (!poll.getBooleanValue("end")) {
			poll = call("asyncLoadRecommendedQuestions", "{\"taskId\":\"" + taskId + "\",\"index\":\"" + poll.getIntValue("index") + "\"}").getJSONObject("data");
			questions.addAll(poll.getJSONArray("questions"));
		}
		assertEquals(4, questions.size());
		assertEquals("为什么各地区销售额各项差异较大", questions.get(0));
		// Four questions arrive over all polls, and the asked question, without its question mark,
		// is not among them.
		assertFalse(questions.contains("不同地区的销售额对比如何"));
		// An unknown task id reports end at once, with no questions list.
		JSONObject unknown = call("asyncLoadRecommendedQuestions", "{\"taskId\":\"gone\",\"index\":\"0\"}").getJSONObject("data");
		assertTrue(unknown.getBoolean("end"));
		assertNull(unknown.getJSONArray("questions"));
	}

	@Test
	void themeQuestionsAreByTypeTrendOnlyWithADateField() {
		JSONObject withDate = call("loadThemeRecommendedQuestions", "{\"themeId\":\"sales\"}").getJSONObject("data");
		assertEquals(3, withDate.size());
		assertEquals("[\"销售额随日期变化的趋势如何\",\"按日期看销售额是上升还是下降\",\"销售额在哪段日期最高\"]", withDate.getString("TREND_ANALYSIS"));
		JSONObject withoutDate = call("loadThemeRecommendedQuestions", "{\"themeId\":\"plain\"}").getJSONObject("data");
		// Without a selected date field no trend type is returned, while the other types keep
		// three questions.
		assertNull(withoutDate.get("TREND_ANALYSIS"));
		assertEquals(3, withoutDate.getJSONArray("INDEX_ANALYSIS").size());
	}

	@Test
	void preWarmCachesStatisticsAndQuestionsOnce() throws Exception {
		// One count is shared by the domain call and the callback; finishing the callback's task
		// must bring it to zero.
		CountDownLatch latch = new CountDownLatch(1);
		new AIAnalysisDomain(TransactionManagementImpl.getInstance(), DBExecutorImpl.getInstance(), new IntegratedUserContext())
				.asyncLoadThemeRecommendedQuestions("sales", "sales", latch);
		AICustomPrepareDataCallBack callBack = new AICustomPrepareDataCallBack();
		callBack.setLatch(latch);
		callBack.setTimeStamp(42);
		// The pre-warm writes statistics to a cache file whose name is kept in the global session,
		// and stores recommended questions under their own session key.
		callBack.finishCustomTask(new ThemeDataSource("sales"));
		assertEquals(0, latch.getCount());
		String fileName = SessionUtil.getGlobalSessionImpl().get("QING_AI_ANALYSIS_THEME_STATISTICS_INFO_sales");
		JSONObject statistics = JSON.parseObject(new String(FileFactory.getFileContent(TempFileType.DS_CACHE, fileName), StandardCharsets.UTF_8));
		assertEquals("[\"华东\",\"华南\"]", statistics.getJSONObject("distinctValueMap").getString("orders.region"));
		// The date range spans the earliest and latest day in the rows, written in a Chinese date
		// format.
		assertEquals("2024年01月05日", statistics.getJSONObject("dateRangeMap").getJSONObject("orders.day").getString("startDate"));
		assertEquals("2024年03月20日", statistics.getJSONObject("dateRangeMap").getJSONObject("orders.day").getString("endDate"));
		assertNotNull(SessionUtil.getGlobalSessionImpl().get("QING_AI_ANALYSIS_THEME_RECOMMENDED_QUESTIONS_sales"));
		assertEquals(3, call("loadThemeRecommendedQuestions", "{\"themeId\":\"sales\"}").getJSONObject("data").size());
		// Loading the questions consumes the cached entry. The result still has three types, but
		// the key is empty afterwards, so the cache serves once.
		assertNull(SessionUtil.getGlobalSessionImpl().get("QING_AI_ANALYSIS_THEME_RECOMMENDED_QUESTIONS_sales"));
	}

	@Test
	void reportIsAWordFileWithCoverContentsAndSections() throws Exception {
		String meta = "{\"tables\":[{\"name\":\"orders\",\"displayName\":\"订单\",\"fields\":[{\"pureName\":\"region\",\"pureDisplayName\":\"地区\"},"
				+ "{\"pureName\":\"amount\",\"pureDisplayName\":\"销售额\"}]}]}";
		String item = "{\"title\":\"%s\",\"executingModelWrapper\":{\"meta\":" + meta + ",\"model\":{\"viewType\":\"%s\",\"dimensions\":[{\"name\":\"orders.region\"}],"
				+ "\"measures\":[{\"name\":\"orders.amount\",\"aggregation\":\"%s\"}]}}}";
		String report = "{\"style\":\"DETAILED\",\"reportItemModels\":[" + String.format(item, "各地区销售额", "Column", "SUM") + ","
				+ String.format(item, "各地区订单数", "Pie", "CNT") + "]}";
		// data is the name of an export file, read back through FileFactory.
		String fileName = call("generateReport", "{\"tag\":\"sales\",\"themeName\":\"销售\",\"uuid\":\"u1\",\"reportModel\":" + report + "}").getString("data");
		try (XWPFDocument doc = new XWPFDocument(new ByteArrayInputStream(FileFactory.getFileContent(TempFileType.EXPORT, fileName)))) {
			assertEquals("基于销售的报告", doc.getHeaderList().get(0).getText().trim());
			List<String> texts = new ArrayList<>();
			List<XWPFPicture> pictures = new ArrayList<>();
			for (XWPFParagraph paragraph : doc.getParagraphs()) {
				texts.add(paragraph.getText().trim());
				for (XWPFRun run : paragraph.getRuns()) {
					pictures.addAll(run.getEmbeddedPictures());
				}
			}
			assertTrue(texts.get(1).startsWith("基于销售的报告"));
			// Table of contents lines end in a tab followed by the page number.
			assertTrue(texts.containsAll(Arrays.asList("目录", "一、背景和目的\t3", "（二）各地区订单数\t3", "三、结论和建议\t4")));
			int body = texts.lastIndexOf("一、背景和目的");
			// Worked share: 180 / (180 + 80) = 0.6923, shown as 69.23%.
			assertEquals("从“各地区销售额”来看，销售额最高的是华东（180），最低的是华南（80）。华东占销售额合计的69.23%。", texts.get(body + 4));
			// The CNT item counts rows, and 华东 appears in two of them.
			assertTrue(texts.get(texts.indexOf("（二）各地区订单数") + 1).contains("销售额最高的是华东（2）"));
			// One picture per report item.
			assertEquals(2, pictures.size());
			assertEquals(400 * 402 / 722.0, pictures.get(0).getDepth(), 0.01);
		}
	}

	@Test
	void languageModelChoosesThePromptsAndAvatarIsTheUsers() {
		call("setLanguageModel", "{\"languageModel\":\"GPT_X\"}");
		// An unknown model name is refused with its own code, while a known one lets the same
		// question succeed.
		assertEquals(5100003, call("loadAIAnalysisView", "{\"themeId\":\"sales\",\"questionText\":\"各地区的销售额\"}").getIntValue("errorCode"));
		call("setLanguageModel", "{\"languageModel\":\"AZURE_GPT_40\"}");
		assertTrue(call("loadAIAnalysisView", "{\"themeId\":\"sales\",\"questionText\":\"各地区的销售额\"}").getBoolean("success"));
		assertEquals("http://localhost:8080/ierp/images/avatar/100001.png", call("loadUserAvatar", "{}").getString("data"));
	}
}
