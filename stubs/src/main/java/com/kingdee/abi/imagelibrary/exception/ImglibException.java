// Stand-in for the engine's image-library failure.
package com.kingdee.abi.imagelibrary.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class ImglibException extends AbstractException {
	public ImglibException(Throwable cause) {
		super(cause.getMessage(), cause, 2350000);
	}
}
