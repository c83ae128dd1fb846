// Stand-in for the engine's error for a super-query schema the connection may not read.
package com.kingdee.abi.data.exception.db;

import com.kingdee.abi.data.exception.AbstractSourceException;

public class SuperQueryNoSchemaPermException extends AbstractSourceException {
	public SuperQueryNoSchemaPermException(String message) {
		super(message, 1113);
	}
}
