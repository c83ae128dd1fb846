// Stand-in for the engine's exception of a file storage over its limit.
package com.kingdee.abi.filesystem.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class QingFileStorageLimitException extends AbstractException {
	public QingFileStorageLimitException(String message) {
		super(message, 1601);
	}
}
