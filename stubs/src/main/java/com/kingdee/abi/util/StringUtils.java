// Stand-in for the engine's string helper: commons-lang3.
package com.kingdee.abi.util;

public class StringUtils {
	public static boolean isNotEmpty(String value) {
		return org.apache.commons.lang3.StringUtils.isNotEmpty(value);
	}

	public static String[] split(String value, char separator) {
		return org.apache.commons.lang3.StringUtils.split(value, separator);
	}
}
