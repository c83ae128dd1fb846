/*
 * Drives the macro service through AbiHost.call with hand-built JSON strings and checks the JSON
 * it returns. It covers four things: saving a macro and running it by its id, refusing a save
 * without macro permission, the reference detail of a saved macro, and collecting ${...} macro
 * names from the user SQLs of a DB-center source. Every test starts the app afresh and sets
 * abi.user.admin, and the after-each hook clears the flag so one test's permissions never reach
 * the next.
 */
package kd.bos.mservice.abi.macro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;

class MacroTest {
	/**
	 * Fully qualified name given to AbiHost.call as the target of every macro-service request in
	 * this class.
	 */
	private static final String MACRO_SERVICE = "kd.bos.mservice.abi.macro.MacroService";

	/**
	 * A DB-center source with three user SQLs. Two of them share the name items, and m1 appears in
	 * two of them, so the collection rules for duplicates and for lookup by name can both be
	 * checked against one fixture.
	 */
	private static final String DB_CENTER_SOURCE = "{\"type\":\"ERPCloudDBCenter\",\"name\":\"center\",\"userSqls\":["
			+ "{\"name\":\"orders\",\"content\":\"SELECT * FROM T WHERE A=${m1} AND B=${m2}\"},"
			+ "{\"name\":\"items\",\"content\":\"SELECT ${m1}\"},"
			+ "{\"name\":\"items\",\"content\":\"SELECT ${m3}\"}]}";

	@BeforeEach
	void start() {
		// Runs before each test so the host services are registered. The admin flag set after it
		// grants the permission that saveMacro checks.
		new ABIAppStarter().start();
		System.setProperty("abi.user.admin", "true");
	}

	@AfterEach
	void clearSettings() {
		System.clearProperty("abi.user.admin");
	}

	/**
	 * Builds the request by string concatenation, so name and sql must not contain a quote or
	 * backslash. Returns the response's data field, which the tests use as the new macro's id.
	 */
	private static String saveMacro(String name, String sql) {
		JSONObject response = JSON.parseObject(AbiHost.call(MACRO_SERVICE, "saveMacro", "{\"name\":\"" + name + "\",\"content\":\"" + sql + "\"}"));
		return response.getString("data");
	}

	@Test
	void savedMacroRunsOnTheModulesExecutor() {
		String id = saveMacro("deptMacro", "SELECT 'D01'");
		// The executor takes a JSON array of ids and answers a JSON array holding the query's
		// value, so SELECT 'D01' yields ["D01"].
		assertEquals("[\"D01\"]", AbiHost.call("kd.bos.mservice.abi.macro.MacroExecutorImpl", "execute", "[\"" + id + "\"]"));
		// The compare provider is handed the macro SQL and the value D01 it produces, and the test
		// expects true.
		assertEquals("true", AbiHost.call("kd.bos.mservice.abi.macro.SQLMacroVarCompareProviderImpl", "compare", "[\"SELECT 'D01'\",\"D01\"]"));
	}

	@Test
	void savingNeedsMacroPermission() {
		// Drops the flag set by start, so the save runs without macro permission and must come
		// back with success false instead of throwing.
		System.clearProperty("abi.user.admin");
		JSONObject response = JSON.parseObject(AbiHost.call(MACRO_SERVICE, "saveMacro", "{\"name\":\"m\",\"content\":\"SELECT 1\"}"));
		assertEquals(false, response.getBoolean("success"));
	}

	@Test
	void refDetailNamesTheMacroAndItsCreator() {
		String id = saveMacro("regionMacro", "SELECT 1");
		JSONArray details = JSON.parseObject(AbiHost.call("kd.bos.mservice.abi.dbmanage.DBManageService", "loadDBRefDetail",
				"{\"fromId\":\"" + id + "\",\"fromType\":\"macro\"}")).getJSONArray("data");
		assertEquals(1, details.size());
		assertEquals("regionMacro", details.getJSONObject(0).getString("fullPath"));
		assertEquals("demo", details.getJSONObject(0).getString("creatorName"));
		assertEquals("macro", details.getJSONObject(0).getString("refFromType"));
		// An id with no saved macro yields an empty data array rather than an error.
		JSONArray missing = JSON.parseObject(AbiHost.call("kd.bos.mservice.abi.dbmanage.DBManageService", "loadDBRefDetail",
				"{\"fromId\":\"gone\",\"fromType\":\"macro\"}")).getJSONArray("data");
		assertEquals(0, missing.size());
	}

	@Test
	void dbCenterSourceMacrosAreCollectedFromItsUserSqls() {
		// Without a sourceName every user SQL is scanned in order and duplicates are kept: orders
		// gives m1 and m2, then the two items entries give m1 and m3.
		assertEquals("[\"m1\",\"m2\",\"m1\",\"m3\"]", collect("{\"source\":" + DB_CENTER_SOURCE + "}"));
		// Naming items matches only the first SQL of that name, so m3 from the second is not
		// collected. An unknown name, and a source with no userSqls at all, both give an empty
		// array.
		assertEquals("[\"m1\"]", collect("{\"sourceName\":\"items\",\"source\":" + DB_CENTER_SOURCE + "}"));
		assertEquals("[]", collect("{\"sourceName\":\"none\",\"source\":" + DB_CENTER_SOURCE + "}"));
		assertEquals("[]", collect("{\"source\":{\"type\":\"ERPCloudDBCenter\",\"name\":\"empty\"}}"));
	}

	/**
	 * Re-serialises the data array so the expectations can be compared as JSON text.
	 */
	private static String collect(String params) {
		return JSON.parseObject(AbiHost.call(MACRO_SERVICE, "collectSourceRefMacros", params)).getJSONArray("data").toJSONString();
	}
}
