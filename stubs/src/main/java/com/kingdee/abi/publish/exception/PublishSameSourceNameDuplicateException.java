// Stand-in for the engine's failure: a publish of the same name is already at that place.
package com.kingdee.abi.publish.exception;

public class PublishSameSourceNameDuplicateException extends PublishException {
	public PublishSameSourceNameDuplicateException() {
		super("publish name duplicate", 2310001);
	}
}
