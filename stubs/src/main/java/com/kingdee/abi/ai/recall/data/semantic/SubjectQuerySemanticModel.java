// Stand-in for the engine's query model of a subject: its source tables, found by name (bare or after
// "<subject id>."), and their fields, found by name.
package com.kingdee.abi.ai.recall.data.semantic;

import java.util.List;
import java.util.Optional;

public class SubjectQuerySemanticModel {
	private final String subjectId;

	private final List<SubjectQueryTable> tables;

	public SubjectQuerySemanticModel(String subjectId, List<SubjectQueryTable> tables) {
		this.subjectId = subjectId;
		this.tables = tables;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public List<SubjectQueryTable> getTables() {
		return tables;
	}

	public Optional<SubjectQueryTable> findTableByName(String name) {
		String bare = name != null && name.startsWith(subjectId + ".") ? name.substring(subjectId.length() + 1) : name;
		return tables.stream().filter(table -> table.getName().equals(bare)).findFirst();
	}

	public Optional<SubjectQueryField> findFieldByPropertyName(String tableId, String name) {
		return tables.stream().filter(table -> table.getTableId().equals(tableId)).flatMap(table -> table.getFields().stream())
				.filter(field -> field.getName().equals(name)).findFirst();
	}
}
