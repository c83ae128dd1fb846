// Stand-in for the engine's exception of an e-mail send that failed otherwise.
package com.kingdee.abi.push.email.exception;

public class SendEmailsOtherException extends SendEmailException {
	public SendEmailsOtherException(String message) {
		super(message, 1903);
	}
}
