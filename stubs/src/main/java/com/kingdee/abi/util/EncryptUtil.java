// Stand-in for the engine's digest helper: MD5 as hex text.
package com.kingdee.abi.util;

import org.apache.commons.codec.digest.DigestUtils;

public class EncryptUtil {
	public static String md5(byte[] bytes) {
		return DigestUtils.md5Hex(bytes);
	}
}
