// Stand-in for the engine's publish of a subject in a package, with the subject's schemas.
package com.kingdee.abi.imexport.model.publish;

import java.util.List;

import com.kingdee.abi.imexport.model.SchemaObject;
import com.kingdee.abi.imexport.model.publish.target.PublishToLapp;

public class LongerSquarePublishObject extends AbstractPublishObject<PublishToLapp> {
	private List<SchemaObject> schemaObjs;

	private LongerSquarePublishObject() {
		super(null);
	}

	public List<SchemaObject> getSchemaObjs() {
		return schemaObjs;
	}
}
