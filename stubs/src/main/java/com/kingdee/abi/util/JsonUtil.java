// Stand-in for the engine's JSON helpers, on fastjson; empty text decodes to null, text that is no JSON throws.
package com.kingdee.abi.util;

import com.alibaba.fastjson.JSON;

public class JsonUtil {
	public static String encodeToString(Object value) {
		return JSON.toJSONString(value);
	}

	public static <T> T decodeFromString(String json, Class<T> type) {
		return JSON.parseObject(json, type);
	}
}
