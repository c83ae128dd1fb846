// Stand-in for the engine's stored part of a schema's content (a row of T_ABI_SACONTENT).
package com.kingdee.abi.schema.model;

public class SchemaContentBO {
	private final String schemaId;

	private final int contentIndex;

	private final byte[] content;

	public SchemaContentBO(String schemaId, int contentIndex, byte[] content) {
		this.schemaId = schemaId;
		this.contentIndex = contentIndex;
		this.content = content;
	}

	public String getSchemaId() {
		return schemaId;
	}

	public int getContentIndex() {
		return contentIndex;
	}

	public byte[] getContent() {
		return content;
	}
}
