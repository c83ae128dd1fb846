// Stand-in for the engine's publish helpers: a publish id is a prefixed id.
package com.kingdee.abi.publish.util;

public class PublishUtil {
	private static final String PUBLISH_PREFIX = "publish_";

	public static String getPublishId(String id) {
		return PUBLISH_PREFIX + id.replace("-", "");
	}

	public static boolean isPublish(String id) {
		return id != null && id.startsWith(PUBLISH_PREFIX);
	}
}
