// Stand-in for the engine's AI configuration of one table of a subject: the configurations of its fields.
package com.kingdee.abi.ai.config.model.vo;

import java.util.List;

public class TableConfigVO {
	private final String id;

	private List<BaseFieldConfigVO> fields;

	public TableConfigVO(String id, List<BaseFieldConfigVO> fields) {
		this.id = id;
		this.fields = fields;
	}

	public String getId() {
		return id;
	}

	public List<BaseFieldConfigVO> getFields() {
		return fields;
	}

	public void setFields(List<BaseFieldConfigVO> fields) {
		this.fields = fields;
	}
}
