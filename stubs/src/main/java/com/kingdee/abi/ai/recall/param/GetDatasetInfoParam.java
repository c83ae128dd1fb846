// Stand-in for the engine's request of a data set's description: the subject (or catalogue) and the tables and fields
// ("<subject id>.<table>[.<field>]") whose data profile is wanted.
package com.kingdee.abi.ai.recall.param;

import java.util.List;

public class GetDatasetInfoParam {
	private final String subjectId;

	private final List<String> tablePaths;

	private final List<String> fieldPaths;

	public GetDatasetInfoParam(String subjectId, List<String> tablePaths, List<String> fieldPaths) {
		this.subjectId = subjectId;
		this.tablePaths = tablePaths;
		this.fieldPaths = fieldPaths;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public List<String> getTablePaths() {
		return tablePaths;
	}

	public List<String> getFieldPaths() {
		return fieldPaths;
	}
}
