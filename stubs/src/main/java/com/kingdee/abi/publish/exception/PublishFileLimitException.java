// Stand-in for the engine's exception of a publish stopped by the file storage limit.
package com.kingdee.abi.publish.exception;

public class PublishFileLimitException extends PublishException {
	public PublishFileLimitException(Throwable cause) {
		super(String.valueOf(cause.getMessage()), 1802);
		initCause(cause);
	}
}
