// Stand-in for the engine's user-agent reader: "name-version" of a few known browsers and the client system's name,
// else "Unknown".
package com.kingdee.abi.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserAgentUtil {
	private static final Pattern BROWSER = Pattern.compile("(Edg|Firefox|Chrome|Version)/([\\d.]+)");

	private static final String[][] SYSTEMS = { { "Windows", "Windows" }, { "Android", "Android" }, { "iPhone", "iOS" },
			{ "Mac OS X", "Mac OS X" }, { "Linux", "Linux" } };

	public static String getBrowser(String userAgent) {
		Matcher matcher = BROWSER.matcher(userAgent == null ? "" : userAgent);
		String browser = null;
		String version = null;
		// the last known token names the browser: Edge and Chrome agents also carry "Chrome/" and "Safari/"
		while (matcher.find()) {
			if (browser == null || !"Version".equals(matcher.group(1))) {
				browser = matcher.group(1);
				version = matcher.group(2);
			}
		}
		if (browser == null) {
			return "Unknown";
		}
		return ("Edg".equals(browser) ? "Edge" : "Version".equals(browser) ? "Safari" : browser) + "-" + version;
	}

	public static String getOperatingSystem(String userAgent) {
		for (String[] system : SYSTEMS) {
			if (userAgent != null && userAgent.contains(system[0])) {
				return system[1];
			}
		}
		return "Unknown";
	}
}
