// Stand-in for the engine's exception of the workbench, the base of its particular ones.
package com.kingdee.abi.workbench.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class WorkbenchException extends AbstractException {
	public WorkbenchException(Throwable cause) {
		super(cause, 2500000);
	}

	protected WorkbenchException(String message, int errorCode) {
		super(message, errorCode);
	}
}
