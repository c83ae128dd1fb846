// Stand-in for the engine's exception of a published item whose publish does not exist.
package com.kingdee.abi.publish.exception;

public class PublishSourcePublishNotExistException extends PublishException {
	public PublishSourcePublishNotExistException(String publishId) {
		super("source publish not found: " + publishId, 2002);
	}
}
