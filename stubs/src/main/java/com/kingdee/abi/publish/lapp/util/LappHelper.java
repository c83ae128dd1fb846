// Stand-in for the engine's light-app helper. The light-app server is the setting abi.lightapp.url and its app id
// abi.lightapp.appid; the server is never called: its part of a post is done here on the analyses it keeps
// (T_ABI_LAPP_ANALYSIS), answering from the form it is given.
package com.kingdee.abi.publish.lapp.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.publish.lapp.env.LappApiEnum;
import com.kingdee.abi.publish.target.lapp.exception.NetworkErrorException;
import com.kingdee.abi.util.StringUtils;
import com.kingdee.abi.util.SystemPropertyUtil;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class LappHelper {
	private static final DBRoute ROUTE = DBRoute.of("qing");

	public static String getServerHostUrl() {
		return System.getProperty("abi.lightapp.url", "http://localhost:8080/lightapp");
	}

	public static String getMobileServerHostUrl() {
		return getServerHostUrl() + "/mobile";
	}

	public static String getLappHomePageUrl() {
		return getMobileServerHostUrl() + "/index.html";
	}

	public static String getAppId() {
		return System.getProperty("abi.lightapp.appid", "");
	}

	public static String getConfiguredPublishUrlPrefix() {
		return System.getProperty("abi.lightapp.publishUrlPrefix");
	}

	public static boolean isPrivate() {
		return SystemPropertyUtil.getBoolean("abi.lightapp.private");
	}

	public static String getLappAnalysisParentId() {
		return "0";
	}

	/**
	 * Whether the server setting names a host to connect to; nothing is sent.
	 */
	public static boolean isConnAvailable() {
		try {
			return StringUtils.isNotBlank(getServerHostUrl()) && new URI(getServerHostUrl()).getHost() != null;
		} catch (URISyntaxException e) {
			return false;
		}
	}

	public static String postByForm(LappApiEnum api, Map<String, String> headers, Map<String, String> form, Map<String, String> params)
			throws NetworkErrorException {
		if (!isConnAvailable()) {
			throw new NetworkErrorException("light-app server not reachable: " + getServerHostUrl());
		}
		JSONArray models = JSON.parseArray(form.get("model"));
		JSONObject answer = new JSONObject();
		if (api == LappApiEnum.QING_CHECK_ANALYSIS_NAME_LIST_DUPLICATE_URL) {
			for (int i = 0; i < models.size(); i++) {
				JSONObject model = models.getJSONObject(i);
				String oldPublishId = DB.query(ROUTE, "SELECT FPUBLISHID FROM T_ABI_LAPP_ANALYSIS WHERE FNAME = ? AND FDIRECTORY = ?",
						new Object[] { model.getString("name"), model.getString("directoryName") }, rs -> rs.next() ? rs.getString(1) : null);
				model.put("duplicate", oldPublishId == null ? "0" : "1");
				model.put("needOverwritePublishId", oldPublishId);
			}
			answer.put("data", models);
		} else {
			JSONObject analysisIds = new JSONObject();
			for (int i = 0; i < models.size(); i++) {
				JSONObject model = models.getJSONObject(i);
				if (model.getString("needOverwritePublishId") != null) {
					DB.update(ROUTE, "DELETE FROM T_ABI_LAPP_ANALYSIS WHERE FPUBLISHID = ?", new Object[] { model.getString("needOverwritePublishId") });
				}
				String analysisId = UUID.randomUUID().toString();
				DB.update(ROUTE, "INSERT INTO T_ABI_LAPP_ANALYSIS (FID, FNAME, FDIRECTORY, FPUBLISHID, FTAGID, FTHUMBNAIL, FURL, FLAPPUSERID) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] { analysisId, model.getString("name"), model.getString("directoryName"), model.getString("publishId"), model.getString("tagId"),
								model.getString("largeThumb"), model.getString("url"), params.get("lappUserId") });
				analysisIds.put(model.getString("publishId"), analysisId);
			}
			answer.put("data", analysisIds);
		}
		return answer.toJSONString();
	}
}
