// Stand-in for the engine's error shown to the owner when a table is missing from the schema.
package com.kingdee.abi.data.exception.superquery;

import com.kingdee.abi.data.exception.AbstractSourceException;

public class SuperQueryTableNotFoundException extends AbstractSourceException {
	public SuperQueryTableNotFoundException(Throwable cause, String schema) {
		super("table not found in schema " + schema, 1124, cause);
	}
}
