// Stand-in for the engine's schema to save: attributes and analysis model.
package com.kingdee.abi.schema.model;

import com.kingdee.abi.core.model.analysis.ModelBook;

public class SchemaVO {
	private SchemaAttrVO schemaAttr;

	private ModelBook schemaContent;

	public SchemaAttrVO getSchemaAttr() {
		return schemaAttr;
	}

	public void setSchemaAttr(SchemaAttrVO schemaAttr) {
		this.schemaAttr = schemaAttr;
	}

	public ModelBook getSchemaContent() {
		return schemaContent;
	}

	public void setSchemaContent(ModelBook schemaContent) {
		this.schemaContent = schemaContent;
	}
}
