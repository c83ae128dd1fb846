// Stand-in for the engine's result of a query on a subject's data: the columns, the number of rows and the rows.
package com.kingdee.abi.ai.recall.model.dto;

import java.util.List;
import java.util.Map;

public class DirectSqlQueryResultDTO {
	private final List<String> columns;

	private final List<Map<String, Object>> data;

	public DirectSqlQueryResultDTO(List<String> columns, List<Map<String, Object>> data) {
		this.columns = columns;
		this.data = data;
	}

	public List<String> getColumns() {
		return columns;
	}

	public int getRowCount() {
		return data.size();
	}

	public List<Map<String, Object>> getData() {
		return data;
	}
}
