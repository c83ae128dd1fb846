// Stand-in for the engine's failure to read a persisted dashboard model.
package com.kingdee.abi.dashboard.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class PersistentModelParseException extends AbstractException {
	public PersistentModelParseException(Throwable cause) {
		super(cause.getMessage(), cause, 2320001);
	}
}
