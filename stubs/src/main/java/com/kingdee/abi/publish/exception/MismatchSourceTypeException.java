// Stand-in for the engine's exception of a publish source of the wrong type.
package com.kingdee.abi.publish.exception;

public class MismatchSourceTypeException extends PublishException {
	public MismatchSourceTypeException(String message, int errorCode) {
		super(message, errorCode);
	}
}
