// Stand-in for the engine's model decoder: a source JSON becomes the source class registered for its "type".
package com.kingdee.abi.data.model.designtime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.data.model.designtime.source.DBSource;
import com.kingdee.abi.data.model.designtime.source.OpenAPISource;

public class ModelDecoder {
	private static final Map<String, Class<?>> SOURCE_TYPES = new ConcurrentHashMap<>();

	static {
		registerSourceType("OpenAPI", OpenAPISource.class);
		registerSourceType("DB", DBSource.class);
	}

	public static void registerSourceType(String type, Class<?> sourceClass) {
		SOURCE_TYPES.put(type, sourceClass);
	}

	public static <T> T decode(String json, Class<T> clazz) {
		JSONObject object = JSON.parseObject(json);
		Class<?> sourceClass = SOURCE_TYPES.get(object.getString("type"));
		if (sourceClass == null || !clazz.isAssignableFrom(sourceClass)) {
			throw new IllegalArgumentException("unknown source type: " + object.getString("type"));
		}
		return clazz.cast(object.toJavaObject(sourceClass));
	}
}
