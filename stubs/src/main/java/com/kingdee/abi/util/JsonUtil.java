// Stand-in for the engine's JSON helpers, on fastjson.
package com.kingdee.abi.util;

import com.alibaba.fastjson.JSON;

public class JsonUtil {
	public static <T> T decodeFromString(String json, Class<T> type) {
		return JSON.parseObject(json, type);
	}
}
