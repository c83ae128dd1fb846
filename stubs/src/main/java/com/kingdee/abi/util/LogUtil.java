// Stand-in for the engine's log: writes through SLF4J.
package com.kingdee.abi.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil {
	private static final Logger LOGGER = LoggerFactory.getLogger("abi");

	public static void warn(String message) {
		LOGGER.warn(message);
	}

	public static void info(String message) {
		LOGGER.info(message);
	}

	public static void error(String message) {
		LOGGER.error(message);
	}

	public static void error(String message, Throwable e) {
		LOGGER.error(message, e);
	}

	public static void error(Throwable e) {
		LOGGER.error(e.getMessage(), e);
	}
}
