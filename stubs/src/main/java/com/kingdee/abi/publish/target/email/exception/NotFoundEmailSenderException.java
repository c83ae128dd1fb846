// Stand-in for the engine's exception of an e-mail push whose sender is gone.
package com.kingdee.abi.publish.target.email.exception;

import com.kingdee.abi.publish.exception.PublishException;

public class NotFoundEmailSenderException extends PublishException {
	public NotFoundEmailSenderException() {
		super("e-mail sender not found", 1812);
	}
}
