// Stand-in for the engine's exception of a light-app failure.
package com.kingdee.abi.publish.target.lapp.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class LappException extends AbstractException {
	public LappException(String message) {
		super(message, 4300100);
	}

	public LappException(String message, int errorCode) {
		super(message, errorCode);
	}
}
