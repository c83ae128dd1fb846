// Stand-in for the engine's base exception of integration (platform) failures.
package com.kingdee.abi.common.exception;

public abstract class AbstractIntegratedException extends AbstractException {
	protected AbstractIntegratedException(String message, int errorCode) {
		super(message, errorCode);
	}
}
