// Stand-in for the engine's result of an AI query through a recall domain: as a direct query's.
package com.kingdee.abi.ai.recall.model.dto;

import java.util.List;
import java.util.Map;

public class SqlExecuteResultDTO extends DirectSqlQueryResultDTO {
	public SqlExecuteResultDTO(List<String> columns, List<Map<String, Object>> data) {
		super(columns, data);
	}
}
