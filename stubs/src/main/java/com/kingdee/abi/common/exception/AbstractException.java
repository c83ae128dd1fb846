// Stand-in for the engine's base exception: a message with an error code.
package com.kingdee.abi.common.exception;

public abstract class AbstractException extends Exception {
	private final int errorCode;

	protected AbstractException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	protected AbstractException(int errorCode) {
		this((String) null, errorCode);
	}

	protected AbstractException(Throwable cause, int errorCode) {
		super(cause);
		this.errorCode = errorCode;
	}

	protected AbstractException(String message, Throwable cause, int errorCode) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
