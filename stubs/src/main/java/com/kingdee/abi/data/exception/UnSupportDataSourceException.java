// Stand-in for the engine's error for a source that a domain does not support.
package com.kingdee.abi.data.exception;

public class UnSupportDataSourceException extends AbstractSourceException {
	public UnSupportDataSourceException(String message) {
		super(message, 1101);
	}
}
