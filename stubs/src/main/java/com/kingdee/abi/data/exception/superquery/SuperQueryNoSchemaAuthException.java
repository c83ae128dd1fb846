// Stand-in for the engine's error shown to the owner when the schema may not be read.
package com.kingdee.abi.data.exception.superquery;

import com.kingdee.abi.data.exception.AbstractSourceException;

public class SuperQueryNoSchemaAuthException extends AbstractSourceException {
	public SuperQueryNoSchemaAuthException(String ownerName) {
		super("" + ownerName + " has no permission on the schema", 1121);
	}
}
