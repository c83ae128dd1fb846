package kd.bos.mservice.abi.data.domain;

import static kd.bos.mservice.abi.data.PlatformData.ERP;
import static kd.bos.mservice.abi.data.PlatformData.associateName;
import static kd.bos.mservice.abi.data.PlatformData.call;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.filesystem.manager.FileFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.mservice.abi.data.PlatformData;

class ERPCloudEntitySourceDomainTest {
	@BeforeAll
	static void load() {
		PlatformData.load();
	}

	@AfterEach
	void clearSettings() {
		System.clearProperty("abi.user.admin");
	}

	private static JSONObject entity(String entityNumber, String... properties) {
		JSONArray list = new JSONArray();
		for (String property : properties) {
			String[] nameAlias = property.split(":");
			list.add(new JSONObject(true).fluentPut("name", nameAlias[0]).fluentPut("associateName", nameAlias[0])
					.fluentPut("alias", nameAlias.length > 1 ? nameAlias[1] : nameAlias[0]).fluentPut("dataType", "amount".equals(nameAlias[0]) ? "NUMBER" : "STRING"));
		}
		return new JSONObject(true).fluentPut("name", entityNumber).fluentPut("alias", entityNumber)
				.fluentPut("associateName", associateName(entityNumber)).fluentPut("source", "erp").fluentPut("properties", list);
	}

	private static JSONObject filter(String property, String compareOp, String value, String logicOp) {
		return new JSONObject(true).fluentPut("property", property).fluentPut("compareOp", compareOp).fluentPut("value", value).fluentPut("logicOp", logicOp);
	}

	@Test
	void startRegistersTheSourceDomainsByType() {
		assertEquals("来源编码:sal_order,来源名称:销售订单", call("getEntityTitle", "source", ERP, "entity", entity("sal_order")).getString("data"));
		JSONObject table = new JSONObject().fluentPut("name", "T").fluentPut("alias", "订单表").fluentPut("associateName", "PUBLIC.T_SAL_ORDER");
		assertEquals("表编码:T_SAL_ORDER,表名称:订单表",
				call("getEntityTitle", "source", "{\"type\":\"SuperQuery\",\"name\":\"sq\"}", "entity", table).getString("data"));
	}

	@Test
	void usableEntitiesAreTheAnalysableMainEntitiesOfEnabledApps() {
		JSONObject cloud = call("loadUsableEntities", "source", ERP).getJSONObject("data").getJSONArray("children").getJSONObject(0);
		JSONObject app = cloud.getJSONArray("children").getJSONObject(0);
		assertEquals("供应链云/销售管理", cloud.getString("displayName") + "/" + app.getString("displayName"));
		assertEquals("[{\"commentInfo\":\"sal_order\",\"displayName\":\"销售订单\",\"name\":\"c1\\u0001a1\\u0001sal_order\",\"type\":\"entity\"}]",
				app.getJSONArray("children").toJSONString());
	}

	@Test
	void designtimeObjectHasTheEntitysFieldsAndKey() {
		JSONObject entity = call("loadDesigntimeDataObject", "source", ERP, "associateName", "c1\u0001a1\u0001sal_order")
				.getJSONObject("data").getJSONArray("entities").getJSONObject(0);
		assertEquals(associateName("sal_order"), entity.getString("associateName"));
		JSONArray properties = entity.getJSONArray("properties");
		assertEquals("fid,billno,customer,amount", String.join(",", properties.stream().map(p -> ((JSONObject) p).getString("name")).toArray(String[]::new)));
		assertEquals(true, properties.getJSONObject(0).getBoolean("pkProperty"));
		assertEquals("NUMBER", properties.getJSONObject(3).getString("dataType"));
	}

	@Test
	void rowsFollowTheEntitysFilter() throws Exception {
		JSONObject entity = entity("sal_order", "billno", "amount");
		entity.put("filters", new JSONArray().fluentAdd(filter("amount", "GREATER", "100", null)));
		JSONObject preview = call("previewData", "source", ERP, "entity", entity, "rows", "5").getJSONObject("data");
		assertEquals("[[\"SO-001\",1200.50],[\"SO-002\",830.00]]", preview.getJSONArray("rows").toJSONString());
		assertEquals("SELECT billno,amount FROM  sal_order WHERE  amount > 100", preview.getString("sqlContent"));
		assertEquals(2, call("getDataCount", "source", ERP, "entity", entity).getIntValue("data"));
		JSONObject extract = call("extractData", "source", ERP, "entity", entity).getJSONObject("data");
		assertEquals(2, extract.getIntValue("rowCount"));
		assertEquals(3, Files.readAllLines(FileFactory.getRoot().resolve("temp_qs").resolve(extract.getString("fileName"))).size());
		assertEquals(false, call("checkFieldUnique", "source", ERP, "entity", entity, "property", "billno").getBoolean("data"));
		assertEquals(true, call("checkFieldUnique", "source", ERP, "entity", entity("sal_order", "fid"), "property", "fid").getBoolean("data"));
	}

	@Test
	void filtersJoinLeftToRightAndAnEmptyInNeverMatches() {
		JSONObject entity = entity("sal_order", "billno", "customer", "amount");
		entity.put("filters", new JSONArray().fluentAdd(filter("billno", "IN", "", null)));
		assertEquals(0, call("getDataCount", "source", ERP, "entity", entity).getIntValue("data"));
		entity.getJSONArray("filters").add(filter("amount", "GREATER", "1000", "OR"));
		assertEquals(1, call("getDataCount", "source", ERP, "entity", entity).getIntValue("data"));
		entity.put("filters", new JSONArray().fluentAdd(filter("amount", "GREATER", "1000", null))
				.fluentAdd(filter("amount", "LESS", "100", "OR")).fluentAdd(filter("customer", "INCLUDE", "西部", "AND")));
		assertEquals(0, call("getDataCount", "source", ERP, "entity", entity).getIntValue("data"));
	}

	@Test
	void aKeyPropertyOrdersTheRowsAndShowsInTheSql() {
		JSONObject entity = entity("sal_order", "fid:PK内码", "billno");
		entity.put("filters", new JSONArray().fluentAdd(filter("billno", "START_WITH", "SO-00", null)));
		JSONObject preview = call("previewData", "source", ERP, "entity", entity, "rows", "2").getJSONObject("data");
		assertEquals("SELECT fid,billno FROM  sal_order WHERE  billno like 'SO-00%' ORDER BY fid", preview.getString("sqlContent"));
		assertEquals("[[1,\"SO-001\"],[2,\"SO-002\"]]", preview.getJSONArray("rows").toJSONString());
	}

	@Test
	void entityChecksStopAtPermissionAndSupportAndMarkDisabledApps() {
		JSONArray quote = new JSONArray().fluentAdd(entity("sal_quote"));
		JSONObject denied = call("checkEntities", "source", ERP, "entities", quote);
		assertEquals(1133, denied.getIntValue("errorCode"));
		assertEquals("用户“demo”没有实体（供应链云/销售管理/报价单）的查看权限，请联系管理员。", denied.getString("errorMsg"));
		System.setProperty("abi.user.admin", "true");
		assertEquals(1131, call("checkEntities", "source", ERP, "entities", quote).getIntValue("errorCode"));
		JSONObject oldBill = entity("old_bill").fluentPut("associateName", "{\"entityPath\":\"c1\\u0001a2\\u0001old_bill\",\"entryEntityName\":\"old_bill\"}");
		JSONObject errors = call("checkEntities", "source", ERP, "entities", new JSONArray().fluentAdd(entity("sal_order")).fluentAdd(oldBill))
				.getJSONObject("data");
		assertEquals(null, errors.get("sal_order"));
		assertEquals("DATA_CENTER_APP_ERROR", errors.getJSONObject("old_bill").getString("errorState"));
	}

	@Test
	void linkageFormsAreTheTopLevelEntitysLayouts() {
		JSONObject child = entity("sal_orderentry").fluentPut("parentName", "sal_order");
		JSONObject forms = call("loadLinkageFormInfo", "source", ERP, "entities",
				new JSONArray().fluentAdd(entity("sal_order")).fluentAdd(entity("sal_quote")).fluentAdd(child)).getJSONObject("data");
		assertEquals("[\"sal_order\"]", JSONArray.toJSONString(forms.keySet()));
		assertEquals("[\"sal_order_edit\",\"sal_order_list\"]", forms.getJSONObject("sal_order").getJSONArray("formNumbers").toJSONString());
		assertEquals("{\"FormId\":\"sal_order\",\"AppId\":\"a1\"}", forms.getJSONObject("sal_order").getString("formKey"));
	}

	@Test
	void titleOfAnEntryNamesTheEntry() {
		JSONObject child = entity("sal_orderentry").fluentPut("parentName", "sal_order")
				.fluentPut("associateName", "{\"entityPath\":\"c1\\u0001a1\\u0001sal_order\",\"entryEntityName\":\"sal_orderentry\"}");
		assertEquals("来源编码:sal_orderentry,来源名称:订单明细", call("getEntityTitle", "source", ERP, "entity", child).getString("data"));
	}

	@Test
	void missingTableAndUnknownFieldAreSourceErrors() {
		JSONObject gone = entity("sal_order", "billno").fluentPut("errorInfo", new JSONObject().fluentPut("errorState", "TABLENOTEXIST"));
		assertEquals(2004, call("previewData", "source", ERP, "entity", gone, "rows", "1").getIntValue("errorCode"));
		assertEquals(2001, call("previewData", "source", ERP, "entity", entity("sal_order", "nofield"), "rows", "1").getIntValue("errorCode"));
		assertEquals(2001, call("extractData", "source", ERP, "entity", entity("sal_order", "nofield")).getIntValue("errorCode"));
	}

	@Test
	void mysqlJoinCheckPassesOnOtherDatabases() {
		JSONObject response = call("checkMysqlMoreThan61Tables", "entities", new JSONArray().fluentAdd(entity("sal_order", "billno")),
				"sources", "[" + ERP + "]");
		assertEquals(true, response.getBoolean("data"));
	}
}
