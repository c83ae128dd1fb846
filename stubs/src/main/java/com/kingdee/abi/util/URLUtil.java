// Stand-in for the engine's URL helper: appends one encoded query parameter.
package com.kingdee.abi.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLUtil {
	public static String appendParamToUrl(String url, String key, String value) {
		try {
			String encoded = value == null ? "" : URLEncoder.encode(value, "UTF-8");
			return url + (url.contains("?") ? "&" : "?") + key + "=" + encoded;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
