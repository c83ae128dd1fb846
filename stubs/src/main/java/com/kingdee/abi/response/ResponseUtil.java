// Stand-in for the engine's response writer: serializes a wrap, or an exception as an error wrap, to JSON bytes; JSON
// text goes out as it is.
package com.kingdee.abi.response;

import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class ResponseUtil {
	public static byte[] output(Object wrap) {
		return output(SerializeConfig.globalInstance, wrap);
	}

	public static byte[] output(SerializeConfig parser, Object wrap) {
		return JSON.toJSONString(wrap, parser, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] output(String json) {
		return json.getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] output(Throwable e) {
		return output(new ResponseErrorWrap(e));
	}
}
