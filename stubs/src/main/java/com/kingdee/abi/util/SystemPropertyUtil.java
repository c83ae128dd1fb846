// Stand-in for the engine's settings: Java system properties.
package com.kingdee.abi.util;

public class SystemPropertyUtil {
	public static String getString(String key) {
		return System.getProperty(key);
	}
}
