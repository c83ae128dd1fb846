// Stand-in for the engine's exception of a data extraction failure.
package com.kingdee.abi.preparedata.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class PrepareDataException extends AbstractException {
	public PrepareDataException(String message) {
		super(message, 1701);
	}

	public PrepareDataException(Throwable cause) {
		super(String.valueOf(cause.getMessage()), 1701);
		initCause(cause);
	}
}
