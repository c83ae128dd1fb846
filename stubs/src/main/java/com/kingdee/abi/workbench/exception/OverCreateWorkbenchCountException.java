// Stand-in for the engine's workbench exception: the user has as many workbenches as allowed.
package com.kingdee.abi.workbench.exception;

public class OverCreateWorkbenchCountException extends WorkbenchException {
	public OverCreateWorkbenchCountException() {
		super("the user has as many workbenches as allowed", 2500003);
	}
}
