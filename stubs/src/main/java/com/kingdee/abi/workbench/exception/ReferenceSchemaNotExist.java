// Stand-in for the engine's workbench exception: the reference has no schema.
package com.kingdee.abi.workbench.exception;

public class ReferenceSchemaNotExist extends WorkbenchException {
	public ReferenceSchemaNotExist() {
		super("the reference has no schema", 2500006);
	}
}
