// Stand-in for the engine's key of a data-source field; a visitor of one entity reads it by the field name, and two keys
// of one field name are equal.
package com.kingdee.abi.datasource.meta;

public class DSFieldKey {
	private final String fieldName;

	public DSFieldKey(String entityName, String fieldName) {
		this.fieldName = fieldName;
	}

	public DSFieldKey(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof DSFieldKey && ((DSFieldKey) other).fieldName.equals(fieldName);
	}

	@Override
	public int hashCode() {
		return fieldName.hashCode();
	}
}
