// Stand-in for the engine's exception of a publish id that no publish has.
package com.kingdee.abi.publish.exception;

public class PublishNotFoundException extends PublishException {
	public PublishNotFoundException(String publishId) {
		super("publish not found: " + publishId, 2001);
	}
}
