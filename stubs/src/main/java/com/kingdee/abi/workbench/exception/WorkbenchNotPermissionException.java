// Stand-in for the engine's workbench exception: only the creator may change the workbench.
package com.kingdee.abi.workbench.exception;

public class WorkbenchNotPermissionException extends WorkbenchException {
	public WorkbenchNotPermissionException() {
		super("only the creator may change the workbench", 2500002);
	}
}
