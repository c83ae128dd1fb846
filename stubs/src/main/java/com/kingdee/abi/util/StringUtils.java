// Stand-in for the engine's string helper: commons-lang3, and Base64 of the UTF-8 bytes.
package com.kingdee.abi.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class StringUtils {
	public static boolean isEmpty(CharSequence value) {
		return org.apache.commons.lang3.StringUtils.isEmpty(value);
	}

	public static boolean isNotEmpty(CharSequence value) {
		return org.apache.commons.lang3.StringUtils.isNotEmpty(value);
	}

	public static boolean isBlank(CharSequence value) {
		return org.apache.commons.lang3.StringUtils.isBlank(value);
	}

	public static boolean isNotBlank(CharSequence value) {
		return org.apache.commons.lang3.StringUtils.isNotBlank(value);
	}

	public static String join(Object[] values, String separator) {
		return org.apache.commons.lang3.StringUtils.join(values, separator);
	}

	public static String[] split(String value, char separator) {
		return org.apache.commons.lang3.StringUtils.split(value, separator);
	}

	public static String encodeToBase64String(String value) {
		return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
	}

	public static String decodeBase64ToString(String value) {
		return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
	}
}
