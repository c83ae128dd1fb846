// Stand-in for the engine's error of a stored model that cannot be read.
package com.kingdee.abi.core.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class PersistentModelParseException extends AbstractException {
	public PersistentModelParseException(String message) {
		super(message, 1);
	}
}
