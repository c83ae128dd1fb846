// Stand-in for the engine's SQL helpers: an IN list of placeholders appended to SQL text (NULL, which matches nothing,
// for none).
package com.kingdee.abi.util;

public class SqlUtil {
	public static String appendInCondition(String sql, int count) {
		StringBuilder builder = new StringBuilder(sql).append(count == 0 ? "(NULL" : "(");
		for (int i = 0; i < count; i++) {
			builder.append(i == 0 ? "?" : ",?");
		}
		return builder.append(')').toString();
	}
}
