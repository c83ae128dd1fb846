// Stand-in for the engine's JSON helpers, on fastjson; empty text decodes to null, text that is no JSON throws. Beans are
// read field by field, and a parser may carry decoders of its own for abstract types. Gson's own JSON trees are read by
// Gson.
package com.kingdee.abi.util;

import java.lang.reflect.Type;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.util.ParameterizedTypeImpl;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class JsonUtil {
	public static String encodeToString(Object object) {
		return JSON.toJSONString(object);
	}

	public static <T> T decodeFromString(String json, Class<T> clazz) {
		if (JsonElement.class.isAssignableFrom(clazz)) {
			return new Gson().fromJson(json, clazz);
		}
		return JSON.parseObject(json, clazz, Feature.SupportNonPublicField);
	}

	public static <T> T decodeFromString(CustomJsonParser parser, String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz, parser.config, Feature.SupportNonPublicField);
	}

	public static <T> List<T> decodeFromStringToList(String json, Class<T> clazz) {
		return JSON.parseObject(json, new ParameterizedTypeImpl(new Type[] { clazz }, null, List.class), Feature.SupportNonPublicField);
	}

	public static class CustomJsonParser {
		private final ParserConfig config = new ParserConfig();

		public <T> void addCustomDecoder(Class<T> clazz, AbstractJsonDecoder<T> decoder) {
			decoder.config = config;
			config.putDeserializer(clazz, new ObjectDeserializer() {
				@SuppressWarnings("unchecked")
				@Override
				public <E> E deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
					return (E) decoder.decode(new AbstractJsonDecoder.Json(parser.parseObject()));
				}

				@Override
				public int getFastMatchToken() {
					return JSONToken.LBRACE;
				}
			});
		}
	}

	public abstract static class AbstractJsonDecoder<T> {
		private ParserConfig config;

		protected abstract T decode(Json json);

		protected <E> E fromJson(Json json, Class<E> clazz) {
			return JSON.parseObject(json.object.toJSONString(), clazz, config, Feature.SupportNonPublicField);
		}

		public static class Json {
			private final JSONObject object;

			Json(JSONObject object) {
				this.object = object;
			}

			public String getAttrValue(String name) {
				return object.getString(name);
			}
		}
	}
}
