/*
 * Exercises the prepare-data service end to end. List pages are opened with filters, extraction
 * requests are sent as key/value JSON, and the resulting rows are read back by tag through the
 * data-source creator factory. Setup points abi.file.dir at a JUnit temp folder, loads the
 * platform data, and seeds a theme file with its T_ABI_THEME row, so every test shares that folder
 * and those rows. Page, tag and publish ids carry a pd_ prefix and distinct numbers so tests do
 * not collide on that shared state.
 */
package kd.bos.mservice.abi.preparedata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.common.lock.ILock;
import com.kingdee.abi.common.lock.LockFactory;
import com.kingdee.abi.common.session.SessionUtil;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.HostDB;
import kd.bos.mservice.abi.aiassistant.domain.ChatRecordDomain;
import kd.bos.mservice.abi.aiassistant.model.ChatRecord;
import kd.bos.mservice.abi.aiassistant.model.content.ChartContent;
import kd.bos.mservice.abi.data.PlatformData;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

class PrepareDataServiceTest {
	/**
	 * Target class of every request made through call().
	 */
	private static final String SERVICE = "kd.bos.mservice.abi.preparedata.PrepareDataService";

	// a list page of the platform's sales orders (platform-data.sql: SO-001 华东商贸 1200.50, SO-002 西部物产 830.00,
	// SO-003 华东商贸 99.90)
	private static final String PAGE = "{'pageId':'@page','appId':'a1','billFormId':'sal_order','title':'销售订单列表','fields':["
			+ "{'entity':'sal_order','key':'billno','caption':'单据编号','type':'TEXT','list':true},"
			+ "{'entity':'sal_order','key':'customer','caption':'客户','type':'TEXT','list':true},"
			+ "{'entity':'sal_order','key':'amount','caption':'金额','type':'NUMBER','list':true}]}";

	@TempDir
	static Path root;

	@BeforeAll
	static void start() throws Exception {
		// Set before PlatformData.load and before anything is extracted, so the data the service
		// writes lands in the temp folder.
		System.setProperty("abi.file.dir", root.toString());
		PlatformData.load();
		Files.createDirectories(root.resolve("theme"));
		// The theme JSON is written with single quotes, which replace then turns into double
		// quotes. It defines one orders entity with region and amount, plus one data row, which
		// the subject and AI home-page tests read as theme pd_sales.
		Files.write(root.resolve("theme").resolve("pd_sales.json"), ("{'spaceId':'s1','model':{'entities':[{'name':'orders','alias':'订单',"
				+ "'properties':[{'name':'region','alias':'地区','dataType':'STRING','selected':true},{'name':'amount','alias':'销售额',"
				+ "'dataType':'NUMBER','selected':true}]}]},'data':{'orders':[{'region':'华东','amount':120}]}}").replace('\'', '"')
						.getBytes(StandardCharsets.UTF_8));
		// Theme row pd_sales owned by user 100002, paired with the file of the same name written
		// above.
		HostDB.execute("INSERT INTO T_ABI_THEME (FID, FNAME, FUSERID) VALUES (?,?,?)", "pd_sales", "销售", "100002");
	}

	@AfterAll
	static void clearFolder() {
		// Only the property is cleared; JUnit removes the temp folder itself.
		System.clearProperty("abi.file.dir");
	}

	/**
	 * Opens a list view of PAGE under the given page id, then appends the filters to that view's
	 * filter list in the current session, so extraction by pageId reads the filtered rows. Returns
	 * the page id so the call can be nested inside another.
	 */
	static String openPage(String pageId, QFilter... filters) {
		AbiHost.call("kd.bos.mvc.SessionManager", "openListView", PAGE.replace("@page", pageId).replace('\'', '"'));
		Collections.addAll(((ListView) SessionManager.getCurrent().getViewNoPlugin(pageId)).getFilters(), filters);
		return pageId;
	}

	/**
	 * Turns alternating key and value arguments into a JSON object whose keys keep insertion
	 * order, via new JSONObject(true). The arguments must come in pairs.
	 */
	static JSONObject call(String method, String... keyValues) {
		JSONObject params = new JSONObject(true);
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return JSON.parseObject(AbiHost.call(SERVICE, method, params.toJSONString()));
	}

	/**
	 * Reads the rows stored under a tag; the first argument of getDataSourceCreator is sent as
	 * null.
	 */
	static String rows(String tag) {
		return JSON.parseObject(AbiHost.call("com.kingdee.abi.common.datasource.DataSourceCreatorFactory", "getDataSourceCreator",
				"[null,\"" + tag + "\"]")).getString("rows");
	}

	/**
	 * Starts a bill extraction for sal_order with control key qv and the fixed timestamp 1.
	 */
	private static JSONObject extractBill(String tag, String pageId) {
		return call("billStartExtractData", "tag", tag, "timeStamp", "1", "bizTag", "sal_order", "ctrKey", "qv", "pageId", pageId);
	}

	@Test
	void billExtractionWritesTheListsRowsUnderItsFiltersToTheTagsDataSource() {
		// customer EQUAL 华东商贸 keeps SO-001 and SO-003, so two rows are dealt and each amount keeps
		// its two decimals, 1200.50 and 99.90.
		JSONObject progress = extractBill("pd_t1", openPage("pd_p1", new QFilter("customer", "EQUAL", Collections.singletonList("华东商贸"))))
				.getJSONObject("data");
		assertEquals(2, progress.getIntValue("dealRows"));
		assertTrue(progress.getBooleanValue("finished"));
		assertEquals("[[\"SO-001\",\"华东商贸\",1200.50],[\"SO-003\",\"华东商贸\",99.90]]", rows("pd_t1"));
		// Once extraction has finished, the tag's info carries an extraction time.
		JSONObject info = call("loadSubjectDataInfo", "tag", "pd_t1").getJSONObject("data");
		assertNotNull(info.getString("extractDataTime"));
	}

	@Test
	void aSecondRequestOnTheSameListAndFilterTakesTheSharedData() {
		openPage("pd_p2", new QFilter("amount", "GREATER", Collections.singletonList("500")));
		extractBill("pd_t2", "pd_p2");
		// pd_t3 uses the same page and filter as pd_t2, so it deals no rows of its own and its
		// data equals pd_t2's. amount GREATER 500 gives SO-001 and SO-002.
		JSONObject progress = extractBill("pd_t3", "pd_p2").getJSONObject("data");
		assertEquals(0, progress.getIntValue("dealRows"));
		assertEquals(rows("pd_t2"), rows("pd_t3"));
		assertEquals("[[\"SO-001\",\"华东商贸\",1200.50],[\"SO-002\",\"西部物产\",830.00]]", rows("pd_t3"));
	}

	@Test
	void aRequestWhileTheSharedExtractionIsHeldElsewhereWaitsOnItInsteadOfFailing() throws Exception {
		openPage("pd_p3");
		// The filter parameter comes back as a JSON string, which is unwrapped into a plain
		// String.
		String filter = JSON.parseObject(AbiHost.call("kd.bos.servicehelper.dispatch.FormService", "getFilterParameter", "[\"pd_p3\",\"qv\"]"), String.class);
		// Rebuilds the share tag the extraction locks on. It is the md5 of app id a1, bill form
		// sal_order, control key qv, the md5 of the filter and user 100001, all joined by dots.
		String shareTag = DigestUtils.md5Hex("a1.sal_order.qv." + DigestUtils.md5Hex(filter) + ".100001");
		// held lets the main thread continue only once the other thread owns the lock; done keeps
		// that lock held until the extraction request has returned.
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch done = new CountDownLatch(1);
		Thread holder = new Thread(() -> {
			ILock lock = LockFactory.createLock(shareTag);
			lock.tryLock();
			held.countDown();
			try {
				done.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the lock is still released afterwards.
				Thread.currentThread().interrupt();
			}
			lock.unlock();
		});
		holder.start();
		held.await();
		// Runs while the lock is held by the other thread. The request must succeed with finished
		// false, so it waits on the shared data instead of failing.
		JSONObject response = extractBill("pd_t4", "pd_p3");
		done.countDown();
		// join makes sure the lock is released before the assertions run and before the test ends.
		holder.join();
		assertTrue(response.getBooleanValue("success"), response.toJSONString());
		assertEquals(false, response.getJSONObject("data").getBoolean("finished"));
	}

	@Test
	void withoutAPageOrAFilterNoListCanBeReadFrom() {
		// No pageId is sent, so there is neither a page nor a filter to read from, and the service
		// answers error code 2102000.
		JSONObject response = call("billStartExtractData", "tag", "pd_t5", "timeStamp", "1", "bizTag", "sal_order", "ctrKey", "qv");
		assertEquals(2102000, response.getIntValue("errorCode"));
	}

	@Test
	void theAssistantsExtractionTakesTheChartRecordsFilterOnceThePageIsGone() throws Exception {
		openPage("pd_p6", new QFilter("customer", "EQUAL", Collections.singletonList("西部物产")));
		// Captures the filter of a page restricted to customer 西部物产 and stores it in a chat
		// record's chart content under dialog pd_d6.
		String filter = JSON.parseObject(AbiHost.call("kd.bos.servicehelper.dispatch.FormService", "getFilterParameter", "[\"pd_p6\",\"qv\"]"), String.class);
		ChartContent content = new ChartContent();
		content.setFilter(filter);
		ChatRecord record = new ChatRecord();
		record.setSessionId("s");
		record.setDialogId("pd_d6");
		record.setBizTag("sal_order");
		record.setInput("按客户统计金额");
		record.setContent(content);
		// Saving through ChatRecordDomain stores the record so the assistant extraction can find
		// it by dialog id.
		new ChatRecordDomain(new IntegratedUserContext(), DBExecutorImpl.getInstance(), TransactionManagementImpl.getInstance()).saveOrUpdateRecord(record);
		// pageId closed names no open page, so the rows come from the chat record's filter and
		// only SO-002 is left.
		JSONObject response = call("embeddedAssistantExtractData", "tag", "pd_t6", "timeStamp", "1", "bizTag", "sal_order", "ctrKey", "qv", "pageId",
				"closed", "dialogId", "pd_d6");
		assertTrue(response.getBooleanValue("success"), response.toJSONString());
		assertEquals("[[\"SO-002\",\"西部物产\",830.00]]", rows("pd_t6"));
		// An unknown dialog id gives error code 5200001.
		assertEquals(5200001, call("embeddedAssistantExtractData", "tag", "pd_t7", "timeStamp", "1", "dialogId", "none").getIntValue("errorCode"));
	}

	// a published bill of the sales orders, carrying its data in a stored file or not, with the filter of an open list
	private static void publishBill(String publishId, String qsFileName, String filterPageId) {
		// The stored filter is taken from an open list page. FCARRYDATA is true only when a qs
		// file name is given, and that flag decides whether a reference copies the file or
		// extracts afresh.
		String filter = JSON.parseObject(AbiHost.call("kd.bos.servicehelper.dispatch.FormService", "getFilterParameter",
				"[\"" + filterPageId + "\",\"qv\"]"), String.class);
		HostDB.execute("INSERT INTO T_ABI_PUBLISH (FID, FNAME, FTYPE, FSOURCE, FTAGID, FCREATORID, FSPACEID, FCARRYDATA) VALUES (?,?,?,?,?,?,?,?)",
				publishId, "订单", "0", "bill", "sal_order", "100002", "pd_space", qsFileName != null);
		// STRINGTOUTF8 stores the filter text in the filter column. The extraction time is fixed
		// so a later assertion can compare it exactly.
		HostDB.execute("INSERT INTO T_ABI_PUBLISH_BILL (FPUBLISHID, FCTRKEY, FQSFILENAME, FEXTRACTDATATIME, FFILTERCONTENT) VALUES (?,?,?,?,STRINGTOUTF8(?))",
				publishId, "qv", qsFileName, "2024-05-01 10:00:00", filter);
	}

	/**
	 * Starts extraction for a dashboard reference of type appmenu that points at the publish id;
	 * ref is sent as a JSON string value.
	 */
	private static JSONObject extractReference(String publishId, String tag) {
		return call("publishedDsdRefAnalysisStartExtractData", "ref", "{\"refType\":\"appmenu\",\"refToId\":\"" + publishId + "\"}", "tag", tag);
	}

	@Test
	void aDashboardsReferenceToAPublishedBillCopiesCarriedDataOrExtractsWithTheStoredFilter() throws Exception {
		publishBill("publish_pd1", null, openPage("pd_p8", new QFilter("customer", "EQUAL", Collections.singletonList("西部物产"))));
		JSONObject progress = extractReference("publish_pd1", "pd_t8").getJSONObject("data");
		String filter = JSON.parseObject(AbiHost.call("kd.bos.servicehelper.dispatch.FormService", "getFilterParameter", "[\"pd_p8\",\"qv\"]"), String.class);
		// Without carried data, the result tag is the requested tag, bill, the biz tag, the
		// control key and the md5 of the stored filter, joined by underscores, and the rows are
		// extracted with that filter.
		assertEquals("pd_t8_bill_sal_order_qv_" + DigestUtils.md5Hex(filter), progress.getString("tag"));
		assertEquals("[[\"SO-002\",\"西部物产\",830.00]]", rows(progress.getString("tag")));

		Files.createDirectories(root.resolve("embedded_pub_qs"));
		// A carried qs file is one header line of field definitions followed by one JSON row per
		// line, placed under embedded_pub_qs in the file dir.
		Files.write(root.resolve("embedded_pub_qs").resolve("pd.qs"), "[{\"name\":\"billno\",\"type\":\"STRING\"}]\n[\"SO-900\"]".getBytes(StandardCharsets.UTF_8));
		publishBill("publish_pd2", "pd.qs", "pd_p8");
		String tag = extractReference("publish_pd2", "pd_t9").getJSONObject("data").getString("tag");
		assertEquals("[[\"SO-900\"]]", rows(tag));
		JSONObject info = call("loadPublishedDsdRefAnalysisDataInfo", "tag", tag, "ref", "{\"refToId\":\"publish_pd2\"}").getJSONObject("data");
		// The info for carried data reports the stored extraction time, not the time of the copy.
		assertEquals("2024-05-01 10:00:00", info.getString("extractDataTime"));

		publishBill("publish_pd3", "gone.qs", "pd_p8");
		// A carried file name that does not exist on disk gives error code 1702.
		assertEquals(1702, extractReference("publish_pd3", "pd_t10").getIntValue("errorCode"));
	}

	@Test
	void aTimedPushOfABillExtractsItsStoredBill() {
		// amount LESS 100 leaves only SO-003.
		publishBill("publish_pd4", null, openPage("pd_p11", new QFilter("amount", "LESS", Collections.singletonList("100"))));
		// Two email push configs: pd_ec1 points at the published bill, and pd_ec2 at a publish id
		// that has no bill row.
		HostDB.execute("INSERT INTO T_ABI_PUB_EMAIL_CONF (FID, FNAME, FSOURCETYPE, FSOURCEID, FBIZTAG, FCREATORID) VALUES (?,?,?,?,?,?),(?,?,?,?,?,?)",
				"pd_ec1", "日报", "bill", "publish_pd4", "sal_order", "100002", "pd_ec2", "周报", "bill", "publish_none", "sal_order", "100002");
		JSONObject response = call("editTimedPushStartExtractData", "tag", "pd_t11", "configId", "pd_ec1", "timeStamp", "1", "manageType", "emailTimedPush");
		assertTrue(response.getBooleanValue("success"), response.toJSONString());
		assertEquals("[[\"SO-003\",\"华东商贸\",99.90]]", rows("pd_t11"));
		assertNotNull(call("loadEditTimedPushDataInfo", "tag", "pd_t11").getJSONObject("data").getString("extractDataTime"));
		// A push source without a bill row fails with a message naming that source id.
		assertEquals("no bill of the push source publish_none", call("editTimedPushStartExtractData", "tag", "pd_t12", "configId", "pd_ec2", "timeStamp",
				"1", "manageType", "emailTimedPush").getString("errorMsg"));
	}

	@Test
	void publishedDataInfoNamesTheCollaborationSpaceAndTheOperationsNotGranted() {
		// Collaboration space pd_space, created by user 100001, that the publication below belongs
		// to.
		HostDB.execute("INSERT INTO T_ABI_COLLABORATION_SPACE (FID, FNAME, FCREATORID, FSPACETYPE) VALUES (?,?,?,?)", "pd_space", "销售组", "100001", "1");
		HostDB.execute("INSERT INTO T_ABI_PUBLISH (FID, FNAME, FSOURCE, FCREATORID, FMODIFIERID, FSPACEID) VALUES (?,?,?,?,?,?)", "publish_pd5", "看板",
				"subject", "100002", "100001", "pd_space");
		// Two not-granted operations on the publication: Longer with value 6 and Square with value
		// 1.
		HostDB.execute("INSERT INTO T_ABI_PUBLISH_NOAUTH_OPER (FPUBLISHID, FOPERTYPE, FVALUE) VALUES (?,?,?),(?,?,?)", "publish_pd5", "Longer", 6,
				"publish_pd5", "Square", 1);
		// Scene longer selects only the Longer entry with its stored value 6.
		JSONObject info = call("loadPublishedDataInfo", "tag", "pd_none", "publishId", "publish_pd5", "scene", "longer").getJSONObject("data");
		assertEquals("{\"Longer\":6}", info.getString("noAuthOperValueMap"));
		assertEquals("销售组", info.getString("spaceName"));
		assertEquals("demo", info.getString("spaceCreatorName"));
		assertEquals("demo", info.getString("originalCreatorName"));
		// With isEdit true the map instead holds Square with value 0, not its stored 1.
		info = call("loadPublishedDataInfo", "tag", "pd_none", "publishId", "publish_pd5", "isEdit", "true").getJSONObject("data");
		assertEquals("{\"Square\":0}", info.getString("noAuthOperValueMap"));
		// With no publishId the call still succeeds.
		assertTrue(call("loadPublishedDataInfo", "tag", "pd_none").getBooleanValue("success"));
	}

	@Test
	void subjectAndPublishedExtractionsStopAtTheLicence() {
		// Subject, published and workbench-widget extractions all answer errorCode 1.
		assertEquals(1, call("subjectStartExtractData", "tag", "pd_sales", "timeStamp", "1", "themeId", "pd_sales").getIntValue("errorCode"));
		assertEquals(1, call("publishedStartExtractData", "tag", "x", "timeStamp", "1", "publishId", "publish_x").getIntValue("errorCode"));
		assertEquals(1, call("workbenchWidgetStartExtractData", "widgetBizId", "publish_x", "refType", "appmenu_rpt", "widgetScene", "Square",
				"tag", "w", "timeStamp", "1").getIntValue("errorCode"));
	}

	@Test
	void theAiHomePagesSubjectExtractionLeavesTheThemesQuestionsCached() {
		// Removes any cached questions first, so the assertion sees only what this extraction
		// stores.
		SessionUtil.getGlobalSessionImpl().remove("QING_AI_ANALYSIS_THEME_RECOMMENDED_QUESTIONS_pd_sales");
		JSONObject progress = call("startAIHomePageSubjectExtractData", "tag", "pd_sales", "timeStamp", "1", "themeId", "pd_sales").getJSONObject("data");
		assertEquals("pd_sales", progress.getString("tag"));
		String questions = SessionUtil.getGlobalSessionImpl().get("QING_AI_ANALYSIS_THEME_RECOMMENDED_QUESTIONS_pd_sales");
		assertTrue(questions.contains("COMPARATIVE_ANALYSIS"), questions);
		// An unknown theme id gives error code 1701.
		assertEquals(1701, call("startAIHomePageSubjectExtractData", "tag", "t", "timeStamp", "1", "themeId", "pd_none").getIntValue("errorCode"));
	}

	@Test
	void metricCardsExtractTheLibrarysThemeInTheBackground() {
		// Compared against the raw reply: a library that exists answers the text null, while a
		// missing library answers an error naming its id.
		assertEquals("null", AbiHost.call(SERVICE, "metricStartExtractData", "{\"metricLibId\":\"pd_sales\",\"tag\":\"m1\",\"timeStamp\":\"1\"}"));
		JSONObject response = call("metricStartExtractData", "metricLibId", "pd_nolib", "tag", "m2", "timeStamp", "1");
		assertEquals("metric library not found: pd_nolib", response.getString("errorMsg"));
	}

	@Test
	void smallUtilities() {
		// The server timestamp comes back as a string holding a positive number.
		assertTrue(Long.parseLong(call("getServerTimeStamp").getString("data")) > 0);
		// Both resource ids lock for the current user in group pd_g.
		assertEquals(true, call("tryAddResourceLock", "groupId", "pd_g", "resourceId", "1234567890123ab-12-cd").getBoolean("data"));
		assertEquals(true, call("tryAddResourceLock", "groupId", "pd_g", "resourceId", "xxxxxxxxxxxxxab12cd").getBoolean("data"));
		// As a different user, the lock in group pd_g is refused; the finally clears the property
		// so later tests run as the default user.
		System.setProperty("abi.user.id", "100009");
		try {
			assertEquals(false, call("tryAddResourceLock", "groupId", "pd_g", "resourceId", "1234567890123ab12cd").getBoolean("data"));
		} finally {
			System.clearProperty("abi.user.id");
		}
		// MERGE upserts the preference by key, so running it again does not duplicate the row, and
		// the preferences call returns the value unchanged.
		HostDB.execute("MERGE INTO T_ABI_CONFIG KEY (FKEY) VALUES (?, STRINGTOUTF8(?))", "DataDetail_FieldOrder", "amount,billno");
		assertEquals("amount,billno", call("getSystemPreferencesParams").getJSONObject("data").getString("DataDetail_FieldOrder"));
	}
}
