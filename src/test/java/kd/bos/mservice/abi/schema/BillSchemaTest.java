/*
 * Points the file folder at a temporary directory and loads platform data, then exercises the
 * custom schema strategy for bill list pages. List views are opened through SessionManager, their
 * data is extracted, and the resulting model book is fetched and decoded from base64 XML. Other
 * tests check how the form provider's metadata groups complex and flex fields, and how
 * SchemaDomain exports a schema as a zip of SQL and XML entries. The folder property is cleared
 * once all tests have run.
 */
package kd.bos.mservice.abi.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.schema.custom.ICustomSchemaStrategy;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.HostDB;
import kd.bos.mservice.abi.data.PlatformData;

class BillSchemaTest {
	private static final String STRATEGY = "kd.bos.mservice.abi.schema.COSMICQingCustomSchemaStrategyImpl";

	/**
	 * Written with single quotes, which become double quotes before sending; no value contains an
	 * apostrophe. The template puts customer on rows with a subtotal, sums amount with a total,
	 * and filters customer to one selected value.
	 */
	private static final String PAGE = "{'pageId':'bs_p1','appId':'a1','billFormId':'sal_order','title':'销售订单列表','fields':["
			+ "{'key':'billno','caption':'单据编号','type':'TEXT','list':true},{'key':'amount','caption':'金额','type':'NUMBER','list':true},"
			+ "{'key':'customer','caption':'客户','type':'TEXT','list':true}],'template':{'row':['customer'],'subTotalField':['customer'],"
			+ "'measures':[{'fieldName':'amount','aggregation':'SUM','totalUsing':true}],'filters':[{'fieldName':'customer','selecteds':['华东商贸']}]}}";

	@TempDir
	static Path root;

	@BeforeAll
	static void start() {
		// The folder must be set before PlatformData.load runs.
		System.setProperty("abi.file.dir", root.toString());
		PlatformData.load();
	}

	@AfterAll
	static void clearFolder() {
		System.clearProperty("abi.file.dir");
	}

	/**
	 * Always asks for page tag bs_p1 of sal_order; only the form type and ctrKey vary.
	 */
	private static JSONObject loadBook(String formType, String ctrKey) {
		return JSON.parseObject(AbiHost.call(STRATEGY, "loadCustomModelBook", new JSONObject().fluentPut("tag", "bs_p1").fluentPut("formType", formType)
				.fluentPut("ctrKey", ctrKey).fluentPut("bizTag", "sal_order").toJSONString()));
	}

	@Test
	void aListsReportTemplateBecomesATableModelOverTheExtractedDataOfItsPage() {
		assertTrue(CustomStrategyRegistrar.getStrategy(ICustomSchemaStrategy.class) instanceof COSMICQingCustomSchemaStrategyImpl);
		// The order matters: opening the list view defines the page, extraction with ctrKey qv
		// fills its data, and loading with the same ctrKey returns the model.
		AbiHost.call("kd.bos.mvc.SessionManager", "openListView", PAGE.replace('\'', '"'));
		AbiHost.call("kd.bos.mservice.abi.preparedata.PrepareDataService", "billStartExtractData",
				"{\"tag\":\"bs_p1\",\"timeStamp\":\"1\",\"bizTag\":\"sal_order\",\"ctrKey\":\"qv\",\"pageId\":\"bs_p1\"}");
		String xml = new String(Base64.getDecoder().decode(loadBook("qingView", "qv").getString("content")), StandardCharsets.UTF_8);
		// subTotalField becomes showSubtotal on the row field, and a measure with totalUsing true
		// is written with totalUsing equal to its SUM aggregation.
		assertTrue(xml.contains("<Row><Field displayName=\"客户\" name=\"customer\" role=\"dimension\" showSubtotal=\"true\"/></Row><Column/>"), xml);
		assertTrue(xml.contains("<Field aggregation=\"SUM\" continuous=\"true\" displayName=\"金额\" markType=\"label\" name=\"amount\" role=\"measure\" "
				+ "totalUsing=\"SUM\"/>"), xml);
		assertTrue(xml.contains("<Selected><![CDATA[华东商贸]]></Selected>"), xml);
		// Without a ctrKey no model is found and the reply is the JSON null.
		assertEquals("null", AbiHost.call(STRATEGY, "loadCustomModelBook", "{\"tag\":\"bs_p1\",\"formType\":\"qingView\",\"bizTag\":\"sal_order\"}"));
		// The expected message keeps the spelling the strategy uses.
		assertEquals("unkown form type:bill", loadBook("bill", "qv").getString("errorMsg"));
	}

	@Test
	void theFormsMetaGroupsItsViewItemsByTypeWithFlexFieldsInTheirOwnView() {
		// Adds a COMPLEX field and a FLEX field, each with two subfields.
		String page = "{'pageId':'bs_p2','appId':'a1','billFormId':'sal_order','title':'t','fields':[{'key':'billno','caption':'单据编号','type':'TEXT',"
				+ "'list':true},{'key':'amount','caption':'金额','type':'NUMBER','list':true},{'key':'biz','caption':'业务','type':'COMPLEX','list':true,"
				+ "'fields':[{'key':'day','caption':'日期','type':'DATE'},{'key':'fid','caption':'内码','type':'INT'}]},{'key':'aux','caption':'辅助属性',"
				+ "'type':'FLEX','list':true,'fields':[{'key':'size','caption':'尺码','type':'NUMBER'},{'key':'color','caption':'颜色','type':'TEXT'}]}]}";
		AbiHost.call("kd.bos.mvc.SessionManager", "openListView", page.replace('\'', '"'));
		// The provider's constructor arguments (app id, page id, form id, ctrKey) are passed as a
		// JSON array after the class name.
		JSONObject meta = JSON.parseObject(AbiHost.call("kd.bos.mservice.abi.bill.data.FormMServiceCtrDataProvider[\"a1\",\"bs_p2\",\"sal_order\",\"qv\"]",
				"getMeta", ""));
		// fieldNames lists the subfields of both biz and aux but not biz or aux themselves.
		assertEquals("[\"billno\",\"amount\",\"day\",\"fid\",\"size\",\"color\"]", meta.getString("fieldNames"));
		JSONObject view = meta.getJSONArray("subViews").getJSONObject(0);
		// The complex subfields join the top-level fields in one view, in a different order from
		// fieldNames, while the flex subfields get their own nested view titled with the flex
		// field's caption.
		assertEquals("[{\"name\":\"day\"},{\"name\":\"billno\"},{\"name\":\"amount\"},{\"name\":\"fid\"}]", view.getString("viewItems"));
		JSONObject flex = view.getJSONArray("subViews").getJSONObject(0);
		assertEquals("辅助属性", flex.getString("displayName"));
		assertEquals("[{\"name\":\"color\"},{\"name\":\"size\"}]", flex.getString("viewItems"));
	}

	@Test
	void aSchemaIsExportedAsItsSqlScriptWithItsContentInXml() throws Exception {
		// The name's apostrophe checks quoting in the SQL script. bs_s1 has content in two chunks;
		// bs_s2 has no content and no create time.
		HostDB.execute("INSERT INTO T_ABI_SASCHEMA (FID, FSCHEMANAME, FBIZTAG, FSOURCE, FCREATETIME) VALUES (?,?,?,?,?)", "bs_s1", "O'Brien 视图", "sal_order",
				"1", "2024-03-01 08:30:00");
		HostDB.execute("INSERT INTO T_ABI_SACONTENT (FSCHEMAID, FCONTENTINDEX, FCONTENT) VALUES (?,?,STRINGTOUTF8(?)),(?,?,STRINGTOUTF8(?))", "bs_s1", 0,
				"<ABIChart>", "bs_s1", 1, "</ABIChart>");
		HostDB.execute("INSERT INTO T_ABI_SASCHEMA (FID, FSCHEMANAME, FBIZTAG, FSOURCE) VALUES (?,?,?,?)", "bs_s2", "空", "sal_order", "0");
		Map<String, String> entries = export("bs_s1");
		String sql = entries.get("T_ABI_SASCHEMA_bs_s1.sql");
		// The script deletes before inserting, doubles the apostrophe, writes timestamps as
		// {ts'...'} literals and ends lines with CRLF.
		assertTrue(sql.startsWith("DELETE FROM T_ABI_SASCHEMA WHERE FID='bs_s1';\r\nINSERT INTO T_ABI_SASCHEMA (FID, FSCHEMANAME,FBIZTAG,FSOURCE,FSCHEMATYPE,"
				+ "FCREATETIME,FLASTUPDATETIME) VALUES ('bs_s1','O''Brien 视图','sal_order','1','2',{ts'2024-03-01 08:30:00'},{ts'"), sql);
		// The content row is written with a null value in SQL; the actual chunk is carried in the
		// XML entry, keyed by its content index.
		assertTrue(sql.endsWith("VALUES('bs_s1', 1, null);\r\n"), sql);
		assertTrue(entries.get("T_ABI_SASCHEMA_bs_s1.xml").contains("<pkcol name=\"FCONTENTINDEX\" type=\"11\" value=\"1\"/></pkcols><data><![CDATA[</ABIChart>]]>"));
		// A schema with no content exports only its SQL entry.
		assertEquals("[T_ABI_SASCHEMA_bs_s2.sql]", export("bs_s2").keySet().toString());
	}

	/**
	 * exportSchema returns the file name as a JSON string, and the file is read from the export
	 * folder. Each entry is decoded as UTF-8 and kept in zip order.
	 */
	private static Map<String, String> export(String schemaId) throws Exception {
		String file = JSON.parseObject(AbiHost.call("com.kingdee.abi.schema.domain.SchemaDomain", "exportSchema", "[\"" + schemaId + "\"]"), String.class);
		Map<String, String> entries = new LinkedHashMap<>();
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(root.resolve("export").resolve(file)))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// read returns -1 at the end of the current entry, which ends the loop.
				for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
					content.write(buffer, 0, n);
				}
				entries.put(entry.getName(), new String(content.toByteArray(), StandardCharsets.UTF_8));
			}
		}
		return entries;
	}
}
