// Stand-in for the engine's failure: an imported publish's name is already taken at its place.
package com.kingdee.abi.publish.exception;

public class PublishNameDuplicateException extends PublishException {
	public PublishNameDuplicateException() {
		super("publish name duplicate", 2310002);
	}
}
