// Stand-in for the engine's unchecked exception of integration (platform) failures.
package com.kingdee.abi.common.exception;

public class IntegratedRuntimeException extends RuntimeException {
	public IntegratedRuntimeException(String message) {
		super(message);
	}
}
