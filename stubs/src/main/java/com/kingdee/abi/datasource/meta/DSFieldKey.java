// Stand-in for the engine's key of a data-source field; a visitor of one entity reads it by the field name.
package com.kingdee.abi.datasource.meta;

public class DSFieldKey {
	private final String fieldName;

	public DSFieldKey(String entityName, String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}
}
