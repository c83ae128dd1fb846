// Stand-in for the engine's error of a stored model written by a newer engine.
package com.kingdee.abi.core.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class PersistentModelTooModernException extends AbstractException {
	public PersistentModelTooModernException(String message) {
		super(message, 1);
	}
}
