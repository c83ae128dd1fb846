// Stand-in for the engine's schema in a package: its attributes and the name of its content file.
package com.kingdee.abi.imexport.model;

import com.kingdee.abi.schema.model.SchemaBO;

public class SchemaInfo {
	private SchemaBO schemaBO;

	private String schemaContentFile;

	public SchemaBO getSchemaBO() {
		return schemaBO;
	}

	public void setSchemaBO(SchemaBO schemaBO) {
		this.schemaBO = schemaBO;
	}

	public String getSchemaContentFile() {
		return schemaContentFile;
	}

	public void setSchemaContentFile(String schemaContentFile) {
		this.schemaContentFile = schemaContentFile;
	}
}
