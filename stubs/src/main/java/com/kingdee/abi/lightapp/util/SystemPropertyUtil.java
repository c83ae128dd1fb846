// Stand-in for the private light-app server's settings: they join the engine's settings.
package com.kingdee.abi.lightapp.util;

import java.util.Properties;

public class SystemPropertyUtil {
	public static void initProperties(Properties properties) {
		for (String key : properties.stringPropertyNames()) {
			com.kingdee.abi.util.SystemPropertyUtil.setString(key, properties.getProperty(key));
		}
	}
}
