/*
 * Pairs a classified intent with its explanation, and parses a JSON array of such objects.
 */
package kd.bos.mservice.abi.aiassistant.model;

import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassifyResult {

	private IntentEnum intent;

	private String explain;

	public IntentEnum getIntent() {
		return intent;
	}

	public void setIntent(IntentEnum intent) {
		this.intent = intent;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	/**
	 * Each element is read as a map with string fields "intent" and "explain", and an unknown
	 * intent becomes null. Any exception, such as a failed cast, is logged. The results parsed so
	 * far are then returned, so bad input yields a short or empty list, never an exception.
	 */
	public static List<ClassifyResult> fromJsonArray(String json) {
		List<ClassifyResult> results = new ArrayList<>(4);
		try {
			List<Map> maps = JsonUtil.decodeFromStringToList(json, Map.class);
			for (Map map : maps) {
				ClassifyResult result = new ClassifyResult();
				result.setIntent(IntentEnum.fromValue((String) map.get("intent")));
				result.setExplain((String) map.get("explain"));
				results.add(result);
			}
		} catch (Exception e) {
			LogUtil.error("parse classify result error", e);
		}
		return results;
	}
}
