// Stand-in for the engine's base exception of data-source failures; the cause, where given, is kept.
package com.kingdee.abi.data.exception;

import com.kingdee.abi.common.exception.AbstractSystemException;

public abstract class AbstractSourceException extends AbstractSystemException {
	protected AbstractSourceException(String message, int errorCode) {
		super(message, errorCode);
	}

	protected AbstractSourceException(String message, int errorCode, Throwable cause) {
		super(message, errorCode);
		initCause(cause);
	}
}
