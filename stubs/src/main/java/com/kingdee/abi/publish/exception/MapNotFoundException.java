// Stand-in for the engine's error of a map that a model refers to and that does not exist.
package com.kingdee.abi.publish.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class MapNotFoundException extends AbstractException {
	public MapNotFoundException(String message) {
		super(message, 1);
	}
}
