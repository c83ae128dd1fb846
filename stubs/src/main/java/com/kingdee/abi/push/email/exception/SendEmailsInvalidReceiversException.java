// Stand-in for the engine's exception of e-mail receivers that are not addresses.
package com.kingdee.abi.push.email.exception;

public class SendEmailsInvalidReceiversException extends SendEmailException {
	public SendEmailsInvalidReceiversException(String message) {
		super(message, 1902);
	}
}
