// Stand-in for the engine's reader of a dashboard model from its JSON text (none from no text).
package com.kingdee.abi.dashboard.model;

import java.util.ArrayList;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

public class ModelJsonDecoder {
	public static DashboardModel decode(String json) {
		if (json == null) {
			return null;
		}
		JSONArray references = JSON.parseObject(json).getJSONArray("references");
		return new DashboardModel(json, references == null ? new ArrayList<>() : references.toJavaList(ReferenceMap.class));
	}
}
