// Stand-in for the engine's answer to a filter-value recall: the field's values that match the query text.
package com.kingdee.abi.ai.recall.model.dto;

import java.util.List;

public class FilterValuesResultDTO {
	private final String query;

	private final String table;

	private final String field;

	private final List<Object> values;

	public FilterValuesResultDTO(String query, String table, String field, List<Object> values) {
		this.query = query;
		this.table = table;
		this.field = field;
		this.values = values;
	}

	public String getQuery() {
		return query;
	}

	public String getTable() {
		return table;
	}

	public String getField() {
		return field;
	}

	public List<Object> getValues() {
		return values;
	}
}
