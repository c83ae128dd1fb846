// Stand-in for the engine's set of fields of one part of an analytical model (rows, columns, marks, filters).
package com.kingdee.abi.core.model.analysis.longer;

import java.util.List;

import com.kingdee.abi.core.model.analysis.common.AnalyticalField;

public class AnalyticalFieldSet {
	private List<AnalyticalField> fields;

	public List<AnalyticalField> getFields() {
		return fields;
	}

	public void setFields(List<AnalyticalField> fields) {
		this.fields = fields;
	}
}
