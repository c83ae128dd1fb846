/*
 * Exercises the subject-modelling service against a source of type SuperQuery, which lists and
 * reads the tables of one database schema. Each test builds table entities with table(), sends
 * them through PlatformData.call and checks the returned data or error code. All tests share the
 * meta database that PlatformData.load fills once. Two tests create their own tables in it, so
 * those table names must stay unique to each test. The checkEntities call has to come before the
 * calls it affects, because what it finds is used by the next structure load or extraction.
 */
package kd.bos.mservice.abi.data.domain;

import static kd.bos.mservice.abi.data.PlatformData.call;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.mservice.abi.data.PlatformData;

class SuperQuerySourceDomainTest {
	/**
	 * The schema selects which tables are listed and read. The ownerId is varied in
	 * checkedErrorFailsOneExtractionByOwner, so a checked result is tied to its owner.
	 */
	private static final String SOURCE = "{\"type\":\"SuperQuery\",\"name\":\"sq\",\"schema\":\"PUBLIC\",\"ownerId\":\"100001\"}";

	@BeforeAll
	static void load() {
		PlatformData.load();
	}

	/**
	 * The associateName is the schema-qualified table name. Each column becomes a property whose
	 * name and associate name are the column, with no alias or dataType. With no columns, the
	 * properties list is empty.
	 */
	private static JSONObject table(String name, String... columns) {
		JSONArray properties = new JSONArray();
		for (String column : columns) {
			properties.add(new JSONObject(true).fluentPut("name", column).fluentPut("associateName", column));
		}
		return new JSONObject(true).fluentPut("name", name).fluentPut("associateName", "PUBLIC." + name).fluentPut("properties", properties);
	}

	/**
	 * Joins the names in their order, so assertions also check column order; four properties give
	 * "FID,BILLNO,CUSTOMER,AMOUNT".
	 */
	private static String names(JSONArray properties) {
		return String.join(",", properties.stream().map(p -> ((JSONObject) p).getString("name")).toArray(String[]::new));
	}

	@Test
	void tablesOfTheSchemaAreReadOverJdbc() {
		// Other tests add tables to the same schema, so only the presence of T_SAL_ORDER is
		// checked, not the full list.
		JSONArray tables = call("loadUsableEntities", "source", SOURCE).getJSONObject("data").getJSONArray("children");
		assertEquals(true, tables.stream().anyMatch(t -> "PUBLIC.T_SAL_ORDER".equals(((JSONObject) t).getString("name"))));
		JSONObject entity = call("loadDesigntimeDataObject", "source", SOURCE, "associateName", "PUBLIC.T_SAL_ORDER")
				.getJSONObject("data").getJSONArray("entities").getJSONObject(0);
		assertEquals("FID,BILLNO,CUSTOMER,AMOUNT", names(entity.getJSONArray("properties")));
		JSONObject order = table("T_SAL_ORDER", "BILLNO", "AMOUNT");
		// The rows limit "1" applies to the preview only. The count and the extraction below still
		// see all three rows, each row in the entity's property order.
		assertEquals("[[\"SO-001\",1200.50]]", call("previewData", "source", SOURCE, "entity", order, "rows", "1").getJSONObject("data")
				.getJSONArray("rows").toJSONString());
		assertEquals(3, call("getDataCount", "source", SOURCE, "entity", order).getIntValue("data"));
		assertEquals(3, call("extractData", "source", SOURCE, "entity", order).getJSONObject("data").getIntValue("rowCount"));
	}

	@Test
	void checkedStructureIsUsedOnce() {
		// The table exists when checked, so the check reports no error under its name (null).
		DB.update(DBRoute.meta, "CREATE TABLE T_SQ_CACHE (A INT)", null);
		assertEquals(null, call("checkEntities", "source", SOURCE, "entities", new JSONArray().fluentAdd(table("T_SQ_CACHE"))).getJSONObject("data").get("T_SQ_CACHE"));
		// The column is added after the check, so the first load below still returns only A, the
		// structure the check recorded.
		DB.update(DBRoute.meta, "ALTER TABLE T_SQ_CACHE ADD B INT", null);
		assertEquals("A", names(call("loadDesigntimeDataObject", "source", SOURCE, "associateName", "PUBLIC.T_SQ_CACHE").getJSONObject("data")
				.getJSONArray("entities").getJSONObject(0).getJSONArray("properties")));
		// The recorded structure is used once: this second load reads the altered table and
		// returns A,B.
		assertEquals("A,B", names(call("loadDesigntimeDataObject", "source", SOURCE, "associateName", "PUBLIC.T_SQ_CACHE").getJSONObject("data")
				.getJSONArray("entities").getJSONObject(0).getJSONArray("properties")));
	}

	@Test
	void checkedErrorFailsOneExtractionByOwner() {
		JSONArray late = new JSONArray().fluentAdd(table("T_SQ_LATE", "A"));
		// The table does not exist yet, so the check stores an error state and description under
		// the table's name.
		JSONObject error = call("checkEntities", "source", SOURCE, "entities", late).getJSONObject("data").getJSONObject("T_SQ_LATE");
		assertEquals("SUPER_QUERY_TABLE_NOT_FOUND", error.getString("errorState"));
		assertEquals("模式“PUBLIC”中找不到表", error.getString("errorDesc"));
		DB.update(DBRoute.meta, "CREATE TABLE T_SQ_LATE (A INT)", null);
		// The table is created only after the check. The first extraction still fails with the
		// checked error, code 1124. The second, with that error used up, reads the empty table and
		// reports zero rows.
		assertEquals(1124, call("extractData", "source", SOURCE, "entity", late.get(0)).getIntValue("errorCode"));
		assertEquals(0, call("extractData", "source", SOURCE, "entity", late.get(0)).getJSONObject("data").getIntValue("rowCount"));

		// Same schema, another owner: after checking a table that never exists, extraction fails
		// with 1123 instead.
		String othersSource = "{\"type\":\"SuperQuery\",\"name\":\"sq\",\"schema\":\"PUBLIC\",\"ownerId\":\"200002\"}";
		JSONArray gone = new JSONArray().fluentAdd(table("T_SQ_GONE", "A"));
		call("checkEntities", "source", othersSource, "entities", gone);
		assertEquals(1123, call("extractData", "source", othersSource, "entity", gone.get(0)).getIntValue("errorCode"));
	}

	@Test
	void unknownSchemaIsNoSchemaPermission() {
		// Schema NOPE is not found, so the check reports SUPER_QUERY_NO_SCHEMA_PERM and extraction
		// fails with 1121 and a message naming user demo.
		String source = "{\"type\":\"SuperQuery\",\"name\":\"sq\",\"schema\":\"NOPE\",\"ownerId\":\"100001\"}";
		JSONArray orders = new JSONArray().fluentAdd(table("T_SAL_ORDER", "BILLNO"));
		assertEquals("SUPER_QUERY_NO_SCHEMA_PERM", call("checkEntities", "source", source, "entities", orders).getJSONObject("data")
				.getJSONObject("T_SAL_ORDER").getString("errorState"));
		JSONObject response = call("extractData", "source", source, "entity", orders.get(0));
		assertEquals(1121, response.getIntValue("errorCode"));
		assertEquals("demo has no permission on the schema", response.getString("errorMsg"));
	}
}
