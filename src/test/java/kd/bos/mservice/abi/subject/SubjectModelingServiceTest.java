/*
 * Checks the subject-modelling service through PlatformData.call: app names by number, the
 * database-centre permission and database type, master-data app and database lists, dimension
 * filter text, and a database source's usable schemas. PlatformData.load runs once for the class.
 * The admin switch set by one test is cleared after each test, so every test starts as a non-admin
 * user.
 */
package kd.bos.mservice.abi.subject;

import static kd.bos.mservice.abi.data.PlatformData.call;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.mservice.abi.data.PlatformData;

class SubjectModelingServiceTest {
	/**
	 * Master-data source passed as a JSON string. The calls below send it as the "source"
	 * argument.
	 */
	private static final String MDD = "{\"type\":\"ERPCloudMDD\",\"name\":\"mdd\",\"appId\":\"a1\",\"databaseId\":\"d1\"}";

	@BeforeAll
	static void load() {
		PlatformData.load();
	}

	@AfterEach
	void clearSettings() {
		System.clearProperty("abi.user.admin");
	}

	@Test
	void appNameNeedsAnEnabledApp() {
		// An enabled app gives its name under data. A disabled app and an unknown number each give
		// their own errorMsg instead.
		assertEquals("{\"appName\":\"销售管理\"}", call("loadAppNameByAppNumber", "appNumber", "sal").getString("data"));
		assertEquals("应用“old”未启用", call("loadAppNameByAppNumber", "appNumber", "old").getString("errorMsg"));
		assertEquals("应用“nope”不存在", call("loadAppNameByAppNumber", "appNumber", "nope").getString("errorMsg"));
	}

	@Test
	void dbCenterIsForDatabaseManagersAndHasTheAppsDatabaseType() {
		// False until abi.user.admin is set. The property set here is removed again by
		// clearSettings.
		assertEquals(false, call("checkDBCenterPermission").getBoolean("data"));
		System.setProperty("abi.user.admin", "true");
		assertEquals(true, call("checkDBCenterPermission").getBoolean("data"));
		assertEquals("H2", call("getDBCenterAppDBType", "appNumber", "sal").getString("data"));
	}

	@Test
	void masterDataListsAndFilterText() {
		assertEquals("销售管理", call("getMDDAppList", "source", MDD).getJSONArray("data").getJSONObject(0).getString("name"));
		JSONArray databases = call("getMDDDatabaseList", "source", MDD).getJSONArray("data");
		assertEquals("mdd01,mdd02", databases.getJSONObject(0).getString("number") + "," + databases.getJSONObject(1).getString("number"));
		// With displayType name, each selected number is shown by its name, joined with ", ". O09
		// is expected back unchanged as its number.
		assertEquals("总部, 华东分部, O09", call("getMDDDimensionFilterText", "source", MDD, "dimensionId", "org", "displayType", "name",
				"selected", "O01,O02,O09", "isScope", "false").getString("data"));
		// With isScope true, only the first and last selected members are shown, as "number name",
		// joined by " ~ ". O02 does not appear.
		assertEquals("O01 总部 ~ O03 西部分部", call("getMDDDimensionFilterText", "source", MDD, "dimensionId", "org", "displayType", "numberName",
				"selected", "O01,O02,O03", "isScope", "true").getString("data"));
	}

	@Test
	void usableSchemasOfADatabaseSource() {
		// data is expected as an object keyed by schema name, so the schema's own entry is read by
		// its name.
		assertEquals("PUBLIC", call("loadUsableSchemas", "source", "{\"type\":\"DB\",\"name\":\"platform\"}").getJSONObject("data").getString("PUBLIC"));
	}
}
