// Stand-in for the private light-app server's response writer: a wrap as JSON text into the response.
package com.kingdee.abi.lightapp.response;

import java.nio.charset.StandardCharsets;

public class ResponseUtil {
	public static void writeResponse(ResponseResult response, Object wrap) {
		response.setResult(new String(com.kingdee.abi.response.ResponseUtil.output(wrap), StandardCharsets.UTF_8));
	}
}
