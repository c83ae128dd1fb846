// Stand-in for the engine's base exception of publishing.
package com.kingdee.abi.publish.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class PublishException extends AbstractException {
	private static final int PUBLISH_ERROR = 2310000;

	public PublishException(String message, int errorCode) {
		super(message, errorCode);
	}

	public PublishException(Throwable cause) {
		super(cause.getMessage(), cause, PUBLISH_ERROR);
	}

	public PublishException(String messageKey, Throwable cause, int errorCode) {
		super(messageKey, cause, errorCode);
	}

	public PublishException(int errorCode) {
		super(errorCode);
	}
}
