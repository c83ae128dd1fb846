/*
 * Tests pushing analyses to the light app, either at once through doPush on IERPLappServcie or on
 * a schedule through PushScheduleExecutor. config inserts a push configuration with target type 1
 * for a given space and an optional warning rule name. Results are checked in T_ABI_LAPP_ANALYSIS,
 * which holds the analysis handed to the light app, and in T_ABI_PUSH_RECORD, which has one row
 * per attempt, read in FSEQ order.
 */
package kd.bos.mservice.abi.publish.lapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;
import kd.bos.mservice.abi.HostDB;

class LappPushTest {
	private static final String SERVICE = "kd.bos.mservice.abi.publish.lapp.IERPLappServcie";

	private static final String EXECUTOR = "kd.bos.mservice.abi.schedule.executer.impl.PushScheduleExecutor";

	@BeforeEach
	void start() {
		new ABIAppStarter().start();
	}

	private static void config(String id, String spaceId, String warningRule) {
		HostDB.execute("INSERT INTO T_ABI_PUSH_CONFIG_INFO (FID, FNAME, FNAMERULE, FSPACEID, FWARNINGRULENAME, FTHUMBNAILPATH, FPUSHTARGETTYPE)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?)", id, "Stock", null, spaceId, warningRule, null, 1);
	}

	private static String pushNow(String configId) {
		// Fetches a fresh server timestamp for each call, because doPush refuses one it did not
		// issue, as the "1" request in the first test shows.
		String timeStamp = JSON.parseObject(AbiHost.call(SERVICE, "getServerTimeStampForDoPush", "{}")).getString("data");
		return AbiHost.call(SERVICE, "doPush", "{\"configId\":\"" + configId + "\",\"timeStamp\":\"" + timeStamp + "\"}");
	}

	private static String runScheduled(String configId) {
		// The second array element is empty, so scheduled runs pass no run parameters.
		return AbiHost.call(EXECUTOR, "execute", "[{\"sourceID\":\"" + configId + "\"},{}]");
	}

	private static JSONArray records(String configId) {
		return HostDB.query("SELECT * FROM T_ABI_PUSH_RECORD WHERE FCONFIGID = ? ORDER BY FSEQ", configId);
	}

	@Test
	void pushNowHandsTheAnalysisToTheLightAppAndRecordsIt() {
		config("pc-1", "sp-1", null);
		// A manual push creates exactly one analysis. It has the default thumbnail and a URL to
		// lappEntrance.do carrying the publish id and the account, and its record has trigger type
		// MANUALLY.
		assertEquals("{\"data\":true,\"success\":true}", pushNow("pc-1"));
		JSONArray analyses = HostDB.query("SELECT * FROM T_ABI_LAPP_ANALYSIS WHERE FCONFIGID = ?", "pc-1");
		assertEquals(1, analyses.size());
		assertEquals("dashboard_thumbnail.png", analyses.getJSONObject(0).getString("FTHUMBNAIL"));
		assertEquals("http://localhost:8080/ierp/abi/lappEntrance.do?publishId=" + analyses.getJSONObject(0).getString("FPUBLISHID") + "&accountId=abi_account",
				analyses.getJSONObject(0).getString("FURL"));
		assertEquals("MANUALLY", records("pc-1").getJSONObject(0).getString("FTRIGGERTYPE"));
		assertEquals(false, JSON.parseObject(AbiHost.call(SERVICE, "doPush", "{\"configId\":\"pc-1\",\"timeStamp\":\"1\"}")).getBoolean("success"));
	}

	@Test
	void scheduledPushesKeepOnlyTheConfiguredNumberOfRecords() {
		config("pc-2", "sp-2", null);
		// Record settings for space sp-2; after three scheduled runs only two records remain,
		// which matches the 2 in this row.
		HostDB.execute("INSERT INTO T_ABI_PUSH_RECORD_CONFIG VALUES (?, ?, ?)", "sp-2", 1, 2);
		for (int i = 0; i < 3; i++) {
			assertEquals("\"SUCCESS\"", runScheduled("pc-2"));
		}
		assertEquals(2, records("pc-2").size());
		assertEquals("SCHEDULED", records("pc-2").getJSONObject(0).getString("FTRIGGERTYPE"));
	}

	@Test
	void unmatchedWarningRuleUndoesTheScheduledPushOnly() {
		config("pc-3", "sp-3", "big");
		// A thumbnail row th-3 belongs to pc-3, and both it and the configuration get the same
		// schema.
		HostDB.execute("INSERT INTO T_ABI_PUSH_THUMBNAIL VALUES (?, ?, ?, ?, ?, ?, ?, ?)", "th-3", "pc-3", 0, 0, 200, 100, 0, 0);
		// Rule big has value 10, operator > and threshold 50; 10 > 50 is false, so the rule does
		// not match.
		String schema = "{\"pages\":[{\"model\":{\"warningRules\":{\"big\":{\"value\":10,\"operator\":\">\",\"threshold\":50}}}}]}";
		HostDB.execute("INSERT INTO T_ABI_PUSH_SCHEMA VALUES (?, ?)", "th-3", schema);
		HostDB.execute("INSERT INTO T_ABI_PUSH_SCHEMA VALUES (?, ?)", "pc-3", schema);
		// The scheduled push is undone: no analysis, no publish with schema id pc-3, and a record
		// holding error 4300102.
		assertEquals(4300102, JSON.parseObject(runScheduled("pc-3")).getIntValue("errorCode"));
		assertEquals(0, HostDB.query("SELECT FID FROM T_ABI_LAPP_ANALYSIS WHERE FCONFIGID = ?", "pc-3").size());
		assertEquals(0, HostDB.query("SELECT FID FROM T_ABI_PUBLISH WHERE FSCHEMAID = ?", "pc-3").size());
		assertEquals(4300102, records("pc-3").getJSONObject(0).getIntValue("FERRORCODE"));
		// A manual push with the same rule still succeeds, and with a thumbnail row present its
		// analysis does not use the default image.
		assertEquals("{\"data\":true,\"success\":true}", pushNow("pc-3"));
		assertNotEquals("dashboard_thumbnail.png",
				HostDB.query("SELECT FTHUMBNAIL FROM T_ABI_LAPP_ANALYSIS WHERE FCONFIGID = ?", "pc-3").getJSONObject(0).getString("FTHUMBNAIL"));
	}

	@Test
	void unreachableLightAppServerIsRecordedAsANetworkError() {
		config("pc-4", "sp-4", null);
		// An empty light-app URL makes the server unreachable. The property is cleared in finally
		// so later tests run with the default URL even if the assertion fails.
		System.setProperty("abi.lightapp.url", "");
		try {
			assertEquals(4300106, JSON.parseObject(runScheduled("pc-4")).getIntValue("errorCode"));
		} finally {
			System.clearProperty("abi.lightapp.url");
		}
		assertEquals(4300106, records("pc-4").getJSONObject(0).getIntValue("FERRORCODE"));
	}
}
