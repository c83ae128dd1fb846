// Stand-in for the engine's settings: Java system properties; a tenant property is the system property of the same name.
package com.kingdee.abi.util;

public class SystemPropertyUtil {
	public static String getString(String key) {
		return System.getProperty(key);
	}

	public static String getTenantProperty(String key) {
		return System.getProperty(key);
	}

	public static String getTenantProperty(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}

	public static boolean getTenantBoolean(String key, boolean defaultValue) {
		String value = System.getProperty(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}
}
