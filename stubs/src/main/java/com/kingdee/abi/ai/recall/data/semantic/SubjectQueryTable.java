// Stand-in for the engine's table in a subject's query model: a source table of the subject, its fields and its
// extracted rows.
package com.kingdee.abi.ai.recall.data.semantic;

import java.util.List;
import java.util.Map;

public class SubjectQueryTable {
	private final String tableId;

	private final String name;

	private final String alias;

	private final String description;

	private final List<SubjectQueryField> fields;

	private final List<Map<String, Object>> rows;

	public SubjectQueryTable(String tableId, String name, String alias, String description, List<SubjectQueryField> fields,
			List<Map<String, Object>> rows) {
		this.tableId = tableId;
		this.name = name;
		this.alias = alias;
		this.description = description;
		this.fields = fields;
		this.rows = rows;
	}

	public String getTableId() {
		return tableId;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public String getDescription() {
		return description;
	}

	public List<SubjectQueryField> getFields() {
		return fields;
	}

	public List<Map<String, Object>> getRows() {
		return rows;
	}
}
