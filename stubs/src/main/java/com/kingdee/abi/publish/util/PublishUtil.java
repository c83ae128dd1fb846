// Stand-in for the engine's publish helpers: a publish id is a prefixed id; the SQL fragments of the source-type and
// filter-type conditions and the sort of publish lists, and the LIKE value of a name search.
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

	/**
	 * The filter types of the publish selection: "ANALYSIS" keeps subjects and bills, "DASHBOARD" dashboards, "ALL" or
	 * none every source; any other type keeps nothing.
	 */
	public static String generateFilterTypeConditionSql(String filterType, String column) {
		if (filterType == null || "ALL".equals(filterType)) {
			return "";
		}
		if ("ANALYSIS".equals(filterType)) {
			return " AND " + column + " IN ('subject', 'bill')";
		}
		return "DASHBOARD".equals(filterType) ? " AND " + column + " = 'dashboard'" : " AND 1=0";
	}

	/**
	 * Any name matches when there is no search text.
	 */
	public static String toLikeValue(String searchText) {
		return "%" + (searchText == null ? "" : searchText) + "%";
	}
}
