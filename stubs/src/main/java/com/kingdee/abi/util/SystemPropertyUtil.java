// Stand-in for the engine's settings: values set at run time, else Java system properties; a tenant property is the
// system property of the same name.
package com.kingdee.abi.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemPropertyUtil {
	private static final Map<String, String> PROPERTIES = new ConcurrentHashMap<>();

	public static String getString(String key) {
		return getString(key, null);
	}

	public static String getString(String key, String defaultValue) {
		String value = PROPERTIES.get(key);
		if (value == null) {
			value = System.getProperty(key);
		}
		return value == null ? defaultValue : value;
	}

	public static int getInt(String key, int defaultValue) {
		return Integer.parseInt(getString(key, String.valueOf(defaultValue)));
	}

	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return Boolean.parseBoolean(getString(key, String.valueOf(defaultValue)));
	}

	// A null value removes the one set at run time.
	public static void setString(String key, String value) {
		if (value == null) {
			PROPERTIES.remove(key);
		} else {
			PROPERTIES.put(key, value);
		}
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

	public static String getTenantProperty(String key, String defaultValue, boolean cached) {
		return System.getProperty(key, defaultValue);
	}
}
