// Stand-in for the engine's AI configuration of one field of a table: its id (the field's name), kind, switch,
// business meaning and synonym groups.
package com.kingdee.abi.ai.config.model.vo;

import java.util.List;

import com.kingdee.abi.ai.config.model.enums.FieldType;

public class BaseFieldConfigVO {
	private String subjectId;

	private String tableId;

	private String fieldId;

	private FieldType fieldType;

	private boolean enabled;

	private String bizSemantic;

	private List<SynonymWordVO> synonyms;

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public void setFieldType(FieldType fieldType) {
		this.fieldType = fieldType;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getBizSemantic() {
		return bizSemantic;
	}

	public void setBizSemantic(String bizSemantic) {
		this.bizSemantic = bizSemantic;
	}

	public List<SynonymWordVO> getSynonyms() {
		return synonyms;
	}

	public void setSynonyms(List<SynonymWordVO> synonyms) {
		this.synonyms = synonyms;
	}
}
