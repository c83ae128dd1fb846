// Stand-in for the engine's exception of a data extraction failure.
package com.kingdee.abi.preparedata.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class PrepareDataException extends AbstractException {
	public PrepareDataException(String message) {
		super(message, 1701);
	}

	public PrepareDataException(Throwable cause) {
		this(cause, 1701);
	}

	protected PrepareDataException(String message, Throwable cause, int errorCode) {
		super(message, cause, errorCode);
	}

	protected PrepareDataException(Throwable cause, int errorCode) {
		super(String.valueOf(cause.getMessage()), cause, errorCode);
	}

	public PrepareDataException(String message, int errorCode) {
		super(message, errorCode);
	}

	protected PrepareDataException(int errorCode) {
		super(errorCode);
	}
}
