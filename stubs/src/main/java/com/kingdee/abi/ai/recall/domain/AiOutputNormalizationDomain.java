// Stand-in for the engine's check of a chart option that a model wrote: JSON with at least one series (a single series
// object becomes a list), each of a type, and axes for bar, line and scatter series.
package com.kingdee.abi.ai.recall.domain;

import java.util.Arrays;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.util.StringUtils;

public class AiOutputNormalizationDomain {
	public NormalizationResult normalizeEchartsOption(String option) {
		if (StringUtils.isEmpty(option)) {
			return new NormalizationResult(null, "option 不能为空");
		}
		JSONObject json;
		try {
			json = JSON.parseObject(option);
		} catch (RuntimeException e) {
			return new NormalizationResult(null, "option 不是合法的 JSON 对象: " + e.getMessage());
		}
		Object series = json.get("series");
		JSONArray list = series instanceof JSONObject ? new JSONArray().fluentAdd(series) : series instanceof JSONArray ? (JSONArray) series : null;
		if (list == null || list.isEmpty()) {
			return new NormalizationResult(null, "option 缺少 series");
		}
		for (int i = 0; i < list.size(); i++) {
			String type = list.get(i) instanceof JSONObject ? list.getJSONObject(i).getString("type") : null;
			if (StringUtils.isEmpty(type)) {
				return new NormalizationResult(null, "series[" + i + "] 缺少 type");
			}
			if (Arrays.asList("bar", "line", "scatter").contains(type) && (!json.containsKey("xAxis") || !json.containsKey("yAxis"))) {
				return new NormalizationResult(null, "series[" + i + "] 为 " + type + " 图，需要 xAxis 和 yAxis");
			}
		}
		json.put("series", list);
		return new NormalizationResult(json, null);
	}

	public static class NormalizationResult {
		private final JSONObject option;

		private final String message;

		NormalizationResult(JSONObject option, String message) {
			this.option = option;
			this.message = message;
		}

		public boolean isSuccess() {
			return option != null;
		}

		public JSONObject getOption() {
			return option;
		}

		public String getMessage() {
			return message;
		}
	}
}
