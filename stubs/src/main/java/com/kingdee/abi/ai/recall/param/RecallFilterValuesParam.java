// Stand-in for the engine's request of a field's values that match a query text: the qualified table
// ("<subject id>.<table>"), the field and the number of values wanted.
package com.kingdee.abi.ai.recall.param;

public class RecallFilterValuesParam {
	private String query;

	private String table;

	private String field;

	private Integer topK;

	public String getQuery() {
		return query;
	}

	public String getTable() {
		return table;
	}

	public String getField() {
		return field;
	}

	public Integer getTopK() {
		return topK;
	}
}
