// Stand-in for the engine's reading of an AI table name, "<subject id>.<table>".
package com.kingdee.abi.ai.recall.domain.support;

public class TableNameResolver {
	public static TableRef parse(String qualifiedName) {
		int dot = qualifiedName == null ? -1 : qualifiedName.indexOf('.');
		if (dot <= 0 || dot == qualifiedName.length() - 1) {
			throw new IllegalArgumentException("表名须为 <主题ID>.<表名>: " + qualifiedName);
		}
		return new TableRef(qualifiedName.substring(0, dot), qualifiedName.substring(dot + 1));
	}

	public static class TableRef {
		private final String subjectId;

		private final String tableName;

		TableRef(String subjectId, String tableName) {
			this.subjectId = subjectId;
			this.tableName = tableName;
		}

		public String getSubjectId() {
			return subjectId;
		}

		public String getTableName() {
			return tableName;
		}
	}
}
