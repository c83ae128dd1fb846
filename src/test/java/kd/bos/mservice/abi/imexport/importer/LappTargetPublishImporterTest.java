/*
 * Imports packages holding two light-app publishes, one from a subject and one from a dashboard,
 * and checks what lands in the publish and light-app tables. Each test starts the app and sets the
 * wxqyh corp, agent and user settings. It also merges a light-app config row for wxqyh, so only
 * that app type is configured. importPackage writes package.xml into a zip in a temporary folder
 * and imports it with overwrite on. The test imports four packages in order, each relying on the
 * rows the earlier ones left.
 */
package kd.bos.mservice.abi.imexport.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;
import kd.bos.mservice.abi.HostDB;

class LappTargetPublishImporterTest {
	/**
	 * The subject publish keeps the same id, path, name and tag in every package. Target, Viewers
	 * and Schemas are JSON texts inside the elements.
	 */
	private static final String SUBJECT = "<Publish id=\"im-a\" name=\"Import sales\" type=\"2\" path=\"imdir\" source=\"subject\" tagId=\"im-theme\">"
			+ "<Target>{\"appType\":\"wxqyh\",\"path\":\"imdir\",\"fullPathName\":[\"imdir\"],\"themeName\":\"Sales\"}</Target>"
			+ "<Viewers>[{\"permissionInfo\":{\"type\":0,\"viewerId\":\"100001\"}}]</Viewers>"
			+ "<Schemas>[{\"schemaInfo\":{\"schemaBO\":{\"source\":1}}}]</Schemas></Publish>";

	/**
	 * The first %s is the dashboard's tag and the second its appType, so each import varies only
	 * the dashboard.
	 */
	private static final String DASHBOARD = "<Publish id=\"im-b\" name=\"Import board\" type=\"2\" path=\"imdir\" source=\"dashboard\" tagId=\"%s\">"
			+ "<Target>{\"appType\":\"%s\",\"path\":\"imdir\",\"fullPathName\":[\"imdir\"],\"themeName\":\"Board\"}</Target></Publish>";

	@TempDir
	Path dir;

	@BeforeEach
	void start() {
		new ABIAppStarter().start();
		System.setProperty("abi.wxqyh.corpid", "wx");
		System.setProperty("abi.wxqyh.agentid", "1001");
		System.setProperty("abi.user.wxqyhuserid", "zhang");
		// MERGE keyed on FID keeps a single config row however many tests run.
		HostDB.execute("MERGE INTO T_ABI_LAPP_CONFIG KEY (FID) VALUES (?, ?, ?)", "lc-wx", "wxqyh", 1);
	}

	@AfterEach
	void clearSettings() {
		System.clearProperty("abi.wxqyh.corpid");
		System.clearProperty("abi.wxqyh.agentid");
		System.clearProperty("abi.user.wxqyhuserid");
	}

	/**
	 * Returns only the response's data. Its importIds map each publish id in the package to the id
	 * it was saved under.
	 */
	private JSONObject importPackage(String name, String dashboardTag, String dashboardAppType) throws IOException {
		Path file = dir.resolve(name + ".zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file.toFile()))) {
			zos.putNextEntry(new ZipEntry("package.xml"));
			String publishes = SUBJECT + String.format(DASHBOARD, dashboardTag, dashboardAppType);
			zos.write(("<Package version=\"1.0\">" + publishes + "<Integration/></Package>").getBytes(StandardCharsets.UTF_8));
		}
		return JSON.parseObject(AbiHost.call("com.kingdee.abi.imexport.PackageImExportService", "importPackage",
				"{\"packageFile\":\"" + file + "\",\"spaceId\":\"space1\",\"overwrite\":\"true\"}")).getJSONObject("data");
	}

	@Test
	void lightAppPublishesAreImportedOverwrittenOnlyFromTheSameSourceAndDroppedWithoutTheirApp() throws IOException {
		JSONObject first = importPackage("first", "im-dsb", "wxqyh").getJSONObject("importIds");
		String subjectId = first.getString("im-a");
		JSONObject saved = HostDB.query("SELECT * FROM T_ABI_LAPP_ANALYSIS WHERE FPUBLISHID = ?", subjectId).getJSONObject(0);
		// The saved URL carries the publish's tag, the account and view 10. The light-app user
		// comes from abi.user.wxqyhuserid.
		assertEquals("http://localhost:8080/ierp/abi/lappEntrance.do?tag=im-theme&accountId=abi_account&view=10", saved.getString("FURL"));
		assertEquals("zhang", saved.getString("FLAPPUSERID"));
		assertEquals(1, HostDB.query("SELECT FID FROM T_ABI_LAPP_ANALYSIS WHERE FPUBLISHID = ?", first.getString("im-b")).size());
		// The dashboard's tag is new, but its path and name match the saved one. So it is not
		// imported and is listed as a conflict, while the subject is imported again and overwrites
		// its first copy, removing the old publish and analysis rows.
		JSONObject second = importPackage("second", "elsewhere", "wxqyh");
		assertEquals("[\"im-a\"]", JSON.toJSONString(second.getJSONObject("importIds").keySet()));
		assertEquals("移动轻应用 : imdir/Import board", second.getJSONArray("confilctPublishList").getJSONObject(0).getString("publishPath"));
		assertEquals(0, HostDB.query("SELECT FID FROM T_ABI_PUBLISH WHERE FID = ?", subjectId).size());
		assertEquals(0, HostDB.query("SELECT FID FROM T_ABI_LAPP_ANALYSIS WHERE FPUBLISHID = ?", subjectId).size());
		// No config row exists for dingtalk, so the dashboard is dropped and only the subject is
		// imported.
		JSONObject unconfigured = importPackage("third", "im-dsb2", "dingtalk");
		assertEquals(0, HostDB.query("SELECT FID FROM T_ABI_PUBLISH WHERE FNAME = 'Import board' AND FTAGID = 'im-dsb2'").size());
		assertEquals("[\"im-a\"]", JSON.toJSONString(unconfigured.getJSONObject("importIds").keySet()));
		// An empty appType drops the dashboard in the same way.
		JSONObject withoutAppType = importPackage("fourth", "other", "");
		assertEquals("[\"im-a\"]", JSON.toJSONString(withoutAppType.getJSONObject("importIds").keySet()));
	}
}
