// Stand-in for the engine's attributes of a schema to save or list (with its id when listed).
package com.kingdee.abi.schema.model;

public class SchemaAttrVO {
	private String fId;

	private String schemaName;

	private String schemaType;

	private String source;

	private int seq;

	private boolean isDefault;

	public String getfId() {
		return fId;
	}

	public void setfId(String fId) {
		this.fId = fId;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getSchemaType() {
		return schemaType;
	}

	public void setSchemaType(String schemaType) {
		this.schemaType = schemaType;
	}

	public void setSchemaType(int schemaType) {
		this.schemaType = String.valueOf(schemaType);
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSource(int source) {
		this.source = String.valueOf(source);
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public boolean IsDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
