// Stand-in for the engine's exception of map handling.
package com.kingdee.abi.map.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class MapException extends AbstractException {
	public MapException(String message, int errorCode) {
		super(message, errorCode);
	}
}
