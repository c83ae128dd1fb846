// Stand-in for the engine's exception of a failed e-mail send.
package com.kingdee.abi.push.email.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class SendEmailException extends AbstractException {
	protected SendEmailException(String message, int errorCode) {
		super(message, errorCode);
	}

	public SendEmailException(String message, Throwable cause) {
		super(message, 1901);
		initCause(cause);
	}
}
