// Stand-in for the engine's publish helpers: a publish id is a prefixed id; the SQL fragments of the source-type filter
// and the sort of publish lists.
package com.kingdee.abi.publish.util;

public class PublishUtil {
	private static final String PUBLISH_PREFIX = "publish_";

	public static String getPublishId(String id) {
		return PUBLISH_PREFIX + id.replace("-", "");
	}

	public static boolean isPublish(String id) {
		return id != null && id.startsWith(PUBLISH_PREFIX);
	}

	/**
	 * "dashboard" keeps dashboards, "moduleLonger" subjects and bills, anything else all; without permission nothing.
	 */
	public static String generateSourceTypeConditionSql(String currentType, boolean hasPermission, String alias) {
		if (!hasPermission) {
			return " AND 1=0";
		}
		if ("dashboard".equals(currentType)) {
			return " AND " + alias + ".FSOURCE = 'dashboard'";
		}
		if ("moduleLonger".equals(currentType)) {
			return " AND (" + alias + ".FSOURCE = 'bill' OR " + alias + ".FSOURCE = 'subject')";
		}
		return "";
	}

	/**
	 * Sorts by name, creation or update time (default: creation time, newest first).
	 */
	public static String generateSortConditionSql(String sortField, String sortOrder, String alias) {
		String column = "name".equals(sortField) ? "FNAME" : "updateTime".equals(sortField) ? "FUPDATETIME" : "FCREATETIME";
		String order = "asc".equalsIgnoreCase(sortOrder) ? "ASC" : "DESC";
		return " ORDER BY " + alias + "." + column + " " + order;
	}
}
