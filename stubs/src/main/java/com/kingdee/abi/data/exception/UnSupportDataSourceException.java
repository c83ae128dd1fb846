// Stand-in for the engine's error for a source that a domain does not support.
package com.kingdee.abi.data.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class UnSupportDataSourceException extends AbstractException {
	public UnSupportDataSourceException(String message) {
		super(message, 1101);
	}
}
