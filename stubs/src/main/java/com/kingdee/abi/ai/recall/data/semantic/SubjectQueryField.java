// Stand-in for the engine's field of a table in a subject's query model: its id is its name; business meaning and
// synonyms come from the table's AI configuration.
package com.kingdee.abi.ai.recall.data.semantic;

import java.util.ArrayList;
import java.util.List;

public class SubjectQueryField {
	private final String name;

	private final String alias;

	private final String dataType;

	private final String description;

	private String bizSemantic;

	private final List<String> synonyms = new ArrayList<>();

	public SubjectQueryField(String name, String alias, String dataType, String description) {
		this.name = name;
		this.alias = alias;
		this.dataType = dataType;
		this.description = description;
	}

	public String getFieldId() {
		return name;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public String getDataType() {
		return dataType;
	}

	public String getDescription() {
		return description;
	}

	public String getBizSemantic() {
		return bizSemantic;
	}

	public void setBizSemantic(String bizSemantic) {
		this.bizSemantic = bizSemantic;
	}

	public List<String> getSynonyms() {
		return synonyms;
	}
}
