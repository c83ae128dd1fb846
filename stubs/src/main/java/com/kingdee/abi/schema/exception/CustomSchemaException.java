// Stand-in for the engine's exception of a custom schema that cannot be made.
package com.kingdee.abi.schema.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class CustomSchemaException extends AbstractException {
	public CustomSchemaException(String message) {
		super(message, 1500001);
	}

	public CustomSchemaException(Throwable cause) {
		super(String.valueOf(cause.getMessage()), cause, 1500001);
	}
}
