// Stand-in for the engine's exception of a warning rule of an e-mail push that failed to run.
package com.kingdee.abi.publish.target.email.exception;

import com.kingdee.abi.publish.exception.PublishException;

public class EmailWarningRuleExcuteException extends PublishException {
	public EmailWarningRuleExcuteException(String message, int errorCode) {
		super(message, errorCode);
	}
}
