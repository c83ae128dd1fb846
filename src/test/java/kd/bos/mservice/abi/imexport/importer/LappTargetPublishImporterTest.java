package kd.bos.mservice.abi.imexport.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.AbiHost;
import kd.bos.mservice.abi.ABIAppStarter;
import kd.bos.mservice.abi.HostDB;

class LappTargetPublishImporterTest {
	private static final String SUBJECT = "{\"publishPO\":{\"id\":\"im-a\",\"name\":\"Import sales\",\"tagId\":\"im-theme\",\"overwrite\":true},"
			+ "\"publishTarget\":{\"appType\":\"wxqyh\",\"path\":\"imdir\",\"fullPathName\":[\"imdir\"],\"themeName\":\"Sales\"},"
			+ "\"permissionObjs\":[{\"permissionInfo\":{\"type\":0,\"viewerId\":\"100001\"}}],\"schemaObjs\":[{\"schemaInfo\":{\"schemaBO\":{\"source\":1}}}]}";

	private static final String DASHBOARD = "{\"publishPO\":{\"id\":\"im-b\",\"name\":\"Import board\",\"tagId\":\"im-dsb\"},"
			+ "\"publishTarget\":{\"appType\":\"wxqyh\",\"path\":\"imdir\",\"fullPathName\":[\"imdir\"],\"themeName\":\"Board\"}}";

	@BeforeEach
	void start() {
		new ABIAppStarter().start();
		System.setProperty("abi.wxqyh.corpid", "wx");
		System.setProperty("abi.wxqyh.agentid", "1001");
		System.setProperty("abi.user.wxqyhuserid", "zhang");
		HostDB.execute("MERGE INTO T_ABI_LAPP_CONFIG KEY (FID) VALUES (?, ?, ?)", "lc-wx", "wxqyh", 1);
	}

	@AfterEach
	void clearSettings() {
		System.clearProperty("abi.wxqyh.corpid");
		System.clearProperty("abi.wxqyh.agentid");
		System.clearProperty("abi.user.wxqyhuserid");
	}

	private static JSONArray doImport(String newSubjectId, String newDashboardId) {
		return JSON.parseArray(AbiHost.call("kd.bos.mservice.abi.imexport.importer.LappTargetPublishImporter", "doImport", "[\"p\",{\"spaceId\":\"space1\","
				+ "\"newPublishIdMap\":{\"im-a\":\"" + newSubjectId + "\",\"im-b\":\"" + newDashboardId + "\"}},[" + SUBJECT + "],[" + DASHBOARD + "]]"));
	}

	@Test
	void duplicatesAreOverwrittenOnlyFromTheSameSource() {
		JSONObject first = doImport("im-na", "im-nb").getJSONObject(1);
		assertEquals(2, first.getJSONObject("analysisIdMap").size());
		JSONObject saved = HostDB.query("SELECT * FROM T_ABI_LAPP_ANALYSIS WHERE FPUBLISHID = ?", "im-na").getJSONObject(0);
		assertEquals("http://localhost:8080/ierp/abi/lappEntrance.do?tag=im-theme&accountId=abi_account&view=10", saved.getString("FURL"));
		assertEquals("zhang", saved.getString("FLAPPUSERID"));
		HostDB.execute("INSERT INTO T_ABI_PUBLISH (FID, FNAME, FTAGID) VALUES (?, ?, ?)", "im-na", "Import sales", "im-theme");
		HostDB.execute("INSERT INTO T_ABI_PUBLISH (FID, FNAME, FTAGID) VALUES (?, ?, ?)", "im-nb", "Import board", "elsewhere");
		JSONArray second = doImport("im-na2", "im-nb2");
		JSONObject model = second.getJSONObject(1);
		assertEquals("[\"im-na2\"]", JSON.toJSONString(model.getJSONObject("analysisIdMap").keySet()));
		assertEquals("im-na", model.getJSONObject("needOverwritePublishId").getString("im-na2"));
		assertEquals("移动轻应用 : imdir/Import board", model.getJSONArray("confilctPublishList").getJSONObject(0).getString("publishPath"));
		assertEquals(1, second.getJSONArray(2).size());
		assertEquals(0, second.getJSONArray(3).size());
		assertEquals(0, HostDB.query("SELECT FID FROM T_ABI_LAPP_ANALYSIS WHERE FPUBLISHID = ?", "im-na").size());
	}
}
