// Stand-in for the engine's request of one field's metadata: the qualified table ("<subject id>.<table>") and field.
package com.kingdee.abi.ai.recall.param;

public class GetFieldMetadataParam {
	private final String tableName;

	private final String fieldName;

	public GetFieldMetadataParam(String tableName, String fieldName) {
		this.tableName = tableName;
		this.fieldName = fieldName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getFieldName() {
		return fieldName;
	}
}
