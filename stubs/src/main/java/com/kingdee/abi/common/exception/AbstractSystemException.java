// Stand-in for the engine's base exception of system (non-integration) failures.
package com.kingdee.abi.common.exception;

public abstract class AbstractSystemException extends AbstractException {
	protected AbstractSystemException(String message, int errorCode) {
		super(message, errorCode);
	}
}
