// Stand-in for the engine's request to run a query on a subject's data (the data centre's space is not used for subjects).
package com.kingdee.abi.ai.recall.param;

public class SqlExecuteParam {
	private final String subjectId;

	private final String sql;

	public SqlExecuteParam(String subjectId, String sql, String spaceId) {
		this.subjectId = subjectId;
		this.sql = sql;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public String getSql() {
		return sql;
	}
}
