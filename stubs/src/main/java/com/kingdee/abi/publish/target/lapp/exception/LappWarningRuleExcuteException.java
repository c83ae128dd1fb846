// Stand-in for the engine's exception of a warning rule of a light-app push that failed to run.
package com.kingdee.abi.publish.target.lapp.exception;

public class LappWarningRuleExcuteException extends LappException {
	public LappWarningRuleExcuteException(String message, int errorCode) {
		super(message, errorCode);
	}
}
