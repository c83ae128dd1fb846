// Stand-in for the engine's error of a database source that failed to run.
package com.kingdee.abi.data.exception.db;

import com.kingdee.abi.data.exception.AbstractSourceException;

public class DBExcuseException extends AbstractSourceException {
	public DBExcuseException(Throwable cause) {
		super("database source failed: " + cause.getMessage(), 1110, cause);
	}
}
