// Stand-in for the engine's error for a model that cannot be read from its XML.
package com.kingdee.abi.data.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class ModelParseException extends AbstractException {
	public ModelParseException(String message) {
		super(message, 1102);
	}
}
