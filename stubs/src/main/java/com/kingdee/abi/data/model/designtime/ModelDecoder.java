// Stand-in for the engine's model decoder: a source JSON becomes the source class registered for its "type"; an entity
// JSON becomes a union entity when its "union" is true, else an entity; Entities and Sources are decoded from arrays.
package com.kingdee.abi.data.model.designtime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.data.model.designtime.source.DBSource;
import com.kingdee.abi.data.model.designtime.source.ExcelSource;
import com.kingdee.abi.data.model.designtime.source.OpenAPISource;
import com.kingdee.abi.data.model.vo.Entities;
import com.kingdee.abi.data.model.vo.Sources;

public class ModelDecoder {
	private static final Map<String, Class<?>> SOURCE_TYPES = new ConcurrentHashMap<>();

	static {
		registerSourceType("OpenAPI", OpenAPISource.class);
		registerSourceType("DB", DBSource.class);
		registerSourceType("Excel", ExcelSource.class);
	}

	public static void registerSourceType(String type, Class<?> sourceClass) {
		SOURCE_TYPES.put(type, sourceClass);
	}

	public static Class<?> getSourceClass(String type) {
		Class<?> sourceClass = SOURCE_TYPES.get(type);
		if (sourceClass == null) {
			throw new IllegalArgumentException("unknown source type: " + type);
		}
		return sourceClass;
	}

	public static <T> T decode(String json, Class<T> clazz) {
		if (clazz == Entities.class) {
			return clazz.cast(new Entities(decodeArray(json, AbstractEntity.class)));
		}
		if (clazz == Sources.class) {
			return clazz.cast(new Sources(decodeArray(json, AbstractSource.class)));
		}
		JSONObject object = JSON.parseObject(json);
		if (AbstractEntity.class.isAssignableFrom(clazz)) {
			return clazz.cast(object.toJavaObject(object.getBooleanValue("union") ? UnionEntity.class : Entity.class));
		}
		Class<?> sourceClass = getSourceClass(object.getString("type"));
		if (!clazz.isAssignableFrom(sourceClass)) {
			throw new IllegalArgumentException("unknown source type: " + object.getString("type"));
		}
		return clazz.cast(object.toJavaObject(sourceClass));
	}

	private static <T> List<T> decodeArray(String json, Class<T> clazz) {
		List<T> list = new ArrayList<>();
		for (Object item : JSON.parseArray(json)) {
			list.add(decode(((JSONObject) item).toJSONString(), clazz));
		}
		return list;
	}
}
