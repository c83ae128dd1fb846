/*
 * Tests card-control references, which link a control on a form to a published card, as they
 * travel through package import and export. importPackage writes a zip containing package.xml,
 * with one publish and a list of CardCtrlRef elements, plus schema.xml, and imports it into space
 * s1. The returned importIds map the package's publish ids to the newly created ones. The form
 * metadata written once into a temporary abi.file.dir decides which controls exist and which have
 * a card source, and every service answer depends on it. The tests read references back through
 * CardCtrlService, change tables directly through DBExecutorImpl, and run the invalid-reference
 * cleaner.
 */
package kd.bos.mservice.abi.publish.card.cardctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.io.ByteStreams;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

class CardCtrlTest {
	private static final String PACKAGES = "com.kingdee.abi.imexport.PackageImExportService";

	private static final String CARD_CTRL_SERVICE = "kd.bos.mservice.abi.publish.card.cardctrl.CardCtrlService";

	@TempDir
	static Path dir;

	@BeforeAll
	static void formMeta() throws IOException {
		// Set before any test starts the host, so the services look for formmeta under this
		// directory.
		System.setProperty("abi.file.dir", dir.toString());
		Files.createDirectories(dir.resolve("formmeta"));
		// Controls card1 and card4 have the source orders, and card1 also sets QingCustomSchema.
		// Control card2 has an empty source. card3 and card9 are not on the form, and the tests
		// use them for references whose control is missing.
		Files.write(dir.resolve("formmeta/sal_order.xml"), ("<DesignFormMeta><Items><FlexPanelAp><Items>"
				+ "<QingAnalysisCardAp><Id>card1</Id><QingCardSource>orders</QingCardSource><QingCustomSchema>true</QingCustomSchema></QingAnalysisCardAp>"
				+ "<QingAnalysisCardAp><Id>card4</Id><QingCardSource>orders</QingCardSource></QingAnalysisCardAp>"
				+ "<QingAnalysisCardAp><Id>card2</Id><QingCardSource></QingCardSource></QingAnalysisCardAp>"
				+ "</Items></FlexPanelAp></Items></DesignFormMeta>").getBytes(StandardCharsets.UTF_8));
	}

	@AfterAll
	static void clearSettings() {
		System.clearProperty("abi.file.dir");
	}

	@BeforeEach
	void start() {
		new ABIAppStarter().start();
	}

	private static String ref(String refId, String ctrlId, String publishId, boolean withSchema) {
		// Every reference targets form sal_order with refType 0. When withSchema is true, a
		// default schema entry is added whose content comes from schema.xml in the same zip.
		return "<CardCtrl><CardCtrlRef id=\"" + refId + "\" formId=\"sal_order\" ctrlId=\"" + ctrlId + "\" refToId=\"" + publishId + "\" refType=\"0\"/>"
				+ (withSchema ? "<Schema id=\"s\" name=\"mine\" type=\"1\" source=\"0\" seq=\"0\" isDefault=\"true\" contentFile=\"schema.xml\"/>" : "")
				+ "</CardCtrl>";
	}

	private static JSONObject importPackage(String name, String refs) throws IOException {
		Path file = dir.resolve(name + ".zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file.toFile()))) {
			zos.putNextEntry(new ZipEntry("package.xml"));
			// The package's publish id is always p-old, so callers look up the new id under that
			// key in importIds.
			zos.write(("<Package version=\"1.0\"><Publish id=\"p-old\" name=\"" + name + "\" type=\"5\" path=\"g\" source=\"orders\"/>"
					+ "<Integration><Integrated type=\"cardCtrl\"><CardCtrls>" + refs + "</CardCtrls></Integrated></Integration></Package>")
					.getBytes(StandardCharsets.UTF_8));
			// Written in every package, but only read when a schema entry names it as contentFile.
			zos.putNextEntry(new ZipEntry("schema.xml"));
			zos.write("<ModelBook name=\"mine\"/>".getBytes(StandardCharsets.UTF_8));
		}
		return importFile(file.toString());
	}

	private static JSONObject importFile(String packageFile) {
		return JSON.parseObject(AbiHost.call(PACKAGES, "importPackage", "{\"packageFile\":\"" + packageFile + "\",\"spaceId\":\"s1\"}"))
				.getJSONObject("data").getJSONObject("importIds");
	}

	private static JSONObject refInfo(String refId) {
		// The argument is a JSON array holding the reference id. An unknown or removed reference
		// gives an empty object, so getString on it returns null.
		return JSON.parseObject(AbiHost.call(CARD_CTRL_SERVICE, "getRefInfoByRefId", "[\"" + refId + "\"]"));
	}

	@Test
	void importedRefsPointAtTheNewPublishAndAnswerTheCardControl() throws IOException {
		// r1 targets control card4, which is on the form. r2 targets card3, which is not, and
		// points at p-gone, which the package does not contain.
		String publishId = importPackage("Q1", ref("r1", "card4", "p-old", false) + ref("r2", "card3", "p-gone", false)).getString("p-old");
		assertEquals(JSON.parseObject("{\"ctrlId\":\"card4\",\"ctrlRefId\":\"r1\",\"formId\":\"sal_order\",\"publishId\":\"" + publishId + "\"}"), refInfo("r1"));
		assertEquals("{}", refInfo("r2").toJSONString());
		assertEquals("\"Q1\"", AbiHost.call(CARD_CTRL_SERVICE, "getPublishName", "[\"r1\"]"));
		// A lookup by form and control returns only the reference id and the publish id.
		assertEquals(JSON.parseObject("{\"ctrlRefId\":\"r1\",\"publishId\":\"" + publishId + "\"}"),
				JSON.parseObject(AbiHost.call(CARD_CTRL_SERVICE, "getRefInfoByCtrlId", "[\"sal_order\",\"card4\"]")));
	}

	@Test
	void refOfAControlWithoutSourceIsHiddenAndAMissingPublishShowsItsId() throws Exception {
		String publishId = importPackage("Q2", ref("r3", "card2", "p-old", false)).getString("p-old");
		// card2 has an empty source, so a lookup by this control returns nothing even though its
		// reference was imported.
		assertEquals("{}", AbiHost.call(CARD_CTRL_SERVICE, "getRefInfoByCtrlId", "[\"sal_order\",\"card2\"]"));
		DBExecutorImpl.getInstance().execute("DELETE FROM T_ABI_PUBLISH WHERE FID=?", new Object[] { publishId });
		// Once the publish row is gone, getPublishName falls back to returning the publish id
		// itself.
		assertEquals("\"" + publishId + "\"", AbiHost.call(CARD_CTRL_SERVICE, "getPublishName", "[\"r3\"]"));
	}

	@Test
	void exportCarriesRefAndCustomSchemaAndImportRepointsRefsWhosePublishIsGone() throws Exception {
		String publishId = importPackage("Q3", ref("r4", "card1", "p-old", true)).getString("p-old");
		String packageFile = JSON.parseObject(AbiHost.call(PACKAGES, "exportPackage", "{\"publishIds\":[\"" + publishId + "\"]}")).getString("data");
		try (ZipFile zip = new ZipFile(packageFile)) {
			String xml = new String(ByteStreams.toByteArray(zip.getInputStream(zip.getEntry("package.xml"))), StandardCharsets.UTF_8);
			// The exported reference keeps its id and points at the current publish id; the
			// expected string lists the attributes in alphabetical order.
			assertTrue(xml.contains("<CardCtrlRef ctrlId=\"card1\" formId=\"sal_order\" id=\"r4\" refToId=\"" + publishId + "\" refType=\"0\"/>"), xml);
			// The export chooses the schema entry's name, so the contentFile value is pulled out
			// of the XML with a regex before that entry is opened.
			String contentFile = xml.replaceAll("(?s).*contentFile=\"([^\"]+)\".*", "$1");
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			ByteStreams.copy(zip.getInputStream(zip.getEntry(contentFile)), content);
			assertEquals("<ModelBook name=\"mine\"/>", content.toString("UTF-8"));
		}
		assertEquals(publishId, refInfo("r4").getString("publishId"));
		// The publish row is deleted before re-importing, so the import creates a new publish and
		// must repoint r4 at it.
		DBExecutorImpl.getInstance().execute("DELETE FROM T_ABI_PUBLISH WHERE FID=?", new Object[] { publishId });
		String newPublishId = importFile(packageFile).getString(publishId);
		assertEquals(newPublishId, refInfo("r4").getString("publishId"));
		// The tag joins the new publish id, "_cardctrl_", the form id and the control id. Exactly
		// one schema row must carry it, even after two imports of the same package.
		assertEquals(1, (int) DBExecutorImpl.getInstance().query("SELECT COUNT(*) FROM T_ABI_SASCHEMA WHERE FBIZTAG=?",
				new Object[] { newPublishId + "_cardctrl_sal_order_card1" }, rs -> rs.next() ? rs.getInt(1) : 0));
	}

	@Test
	void schemaMapReferenceNotInTheTargetIsFoundByItsNamePath() throws Exception {
		// Map m1 exists in namespace 1 with group Regions and name China, while the package refers
		// to m-old, which does not exist.
		DBExecutorImpl.getInstance().execute("INSERT INTO T_ABI_MAP (FID, FNAME, FGROUPNAME, FNAMESPACE) VALUES ('m1', 'China', 'Regions', '1')", new Object[0]);
		String schema = "<Schema id=\"s\" name=\"mine\" type=\"1\" source=\"0\" seq=\"0\" isDefault=\"true\" contentFile=\"schema.xml\">"
				+ "<OutsideRef refType=\"Map\" refToId=\"m-old\" refToFullPath=\"{&quot;nameSpace&quot;:&quot;user&quot;,&quot;groupName&quot;:&quot;Regions&quot;,&quot;name&quot;:&quot;China&quot;}\"/></Schema>";
		// The schema carrying the outside reference is spliced in just before the closing CardCtrl
		// tag.
		String publishId = importPackage("Q6", ref("r8", "card1", "p-old", false).replace("</CardCtrl>", schema + "</CardCtrl>")).getString("p-old");
		// Because m-old is not found, the reference is resolved by its group and name path and
		// lands on m1.
		assertEquals("m1", DBExecutorImpl.getInstance().query("SELECT r.FREFTOID FROM T_ABI_SCHEMA_REF r INNER JOIN T_ABI_SASCHEMA s ON r.FSCHEMAID=s.FID WHERE s.FBIZTAG=?",
				new Object[] { publishId + "_cardctrl_sal_order_card1" }, rs -> rs.next() ? rs.getString(1) : null));
	}

	@Test
	void cleanerDropsRefsWhoseControlIsGoneAtMostOnceInThreeDays() throws IOException {
		// r5 targets card2, which is on the form; r6 targets card9, which is not.
		importPackage("Q4", ref("r5", "card2", "p-old", false) + ref("r6", "card9", "p-old", false));
		AbiHost.call("kd.bos.mservice.abi.publish.card.cardctrl.InvalidRefCleaner", "startOnAppStart", "");
		assertEquals("r5", refInfo("r5").getString("ctrlRefId"));
		assertNull(refInfo("r6").getString("ctrlRefId"));
		// r7 also targets the missing card9, but a cleaner run straight after the first one leaves
		// it in place.
		importPackage("Q5", ref("r7", "card9", "p-old", false));
		AbiHost.call("kd.bos.mservice.abi.publish.card.cardctrl.InvalidRefCleaner", "startOnAppStart", "");
		assertEquals("r7", refInfo("r7").getString("ctrlRefId"));
	}
}
