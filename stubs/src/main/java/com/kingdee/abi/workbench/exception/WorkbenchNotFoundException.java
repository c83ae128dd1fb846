// Stand-in for the engine's workbench exception: workbench not found.
package com.kingdee.abi.workbench.exception;

public class WorkbenchNotFoundException extends WorkbenchException {
	public WorkbenchNotFoundException() {
		super("workbench not found", 2500001);
	}
}
