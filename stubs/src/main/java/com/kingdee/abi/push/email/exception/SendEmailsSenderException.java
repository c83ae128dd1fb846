// Stand-in for the engine's exception of an e-mail sender that cannot connect.
package com.kingdee.abi.push.email.exception;

public class SendEmailsSenderException extends SendEmailException {
	public SendEmailsSenderException(String message) {
		super(message, 1904);
	}
}
