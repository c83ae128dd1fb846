// Stand-in for the engine's workbench exception: the last workbench of a user cannot be deleted.
package com.kingdee.abi.workbench.exception;

public class DisableDeleteLastWorkbench extends WorkbenchException {
	public DisableDeleteLastWorkbench() {
		super("the last workbench of a user cannot be deleted", 2500004);
	}
}
