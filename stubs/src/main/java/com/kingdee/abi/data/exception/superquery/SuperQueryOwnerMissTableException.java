// Stand-in for the engine's error shown to a non-owner when a table is missing from the schema.
package com.kingdee.abi.data.exception.superquery;

import com.kingdee.abi.data.exception.AbstractSourceException;

public class SuperQueryOwnerMissTableException extends AbstractSourceException {
	public SuperQueryOwnerMissTableException(Throwable cause, String schema) {
		super("the source owner's table is missing in schema " + schema, 1123, cause);
	}
}
