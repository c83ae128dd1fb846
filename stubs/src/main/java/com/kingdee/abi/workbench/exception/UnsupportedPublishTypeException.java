// Stand-in for the engine's workbench exception: no workbench directory or handler of this type.
package com.kingdee.abi.workbench.exception;

public class UnsupportedPublishTypeException extends WorkbenchException {
	public UnsupportedPublishTypeException() {
		super("no workbench directory or handler of this type", 2500005);
	}
}
