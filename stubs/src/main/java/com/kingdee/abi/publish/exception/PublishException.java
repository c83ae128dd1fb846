// Stand-in for the engine's base exception of publishing.
package com.kingdee.abi.publish.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class PublishException extends AbstractException {
	public PublishException(String message, int errorCode) {
		super(message, errorCode);
	}
}
