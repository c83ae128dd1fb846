// Stand-in for the engine's exception of a publish that the user may not see; it names the publish's creator.
package com.kingdee.abi.publish.exception;

public class PublishNoPermissionException extends PublishException {
	public PublishNoPermissionException(String creatorName) {
		super("no permission on the publish of " + creatorName, 2310003);
	}
}
