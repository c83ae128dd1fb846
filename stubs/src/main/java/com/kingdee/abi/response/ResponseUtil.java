// Stand-in for the engine's response writer: serializes a wrap to JSON bytes.
package com.kingdee.abi.response;

import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class ResponseUtil {
	public static byte[] output(Object wrap) {
		return JSON.toJSONString(wrap, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
	}
}
