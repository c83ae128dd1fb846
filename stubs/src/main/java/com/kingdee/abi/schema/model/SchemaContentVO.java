// Stand-in for the engine's schema (a saved analysis): its name and its analysis book.
package com.kingdee.abi.schema.model;

import com.kingdee.abi.core.model.analysis.ModelBook;

public class SchemaContentVO {
	private String schemaName;

	private ModelBook schemaContent;

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public ModelBook getSchemaContent() {
		return schemaContent;
	}

	public void setSchemaContent(ModelBook schemaContent) {
		this.schemaContent = schemaContent;
	}
}
