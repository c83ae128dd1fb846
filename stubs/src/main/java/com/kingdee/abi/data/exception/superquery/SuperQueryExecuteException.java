// Stand-in for the engine's error shown to a non-owner when the owner's schema may not be read.
package com.kingdee.abi.data.exception.superquery;

import com.kingdee.abi.data.exception.AbstractSourceException;

public class SuperQueryExecuteException extends AbstractSourceException {
	public SuperQueryExecuteException(String ownerName) {
		super("the schema of the source owner " + ownerName + " may not be read", 1120);
	}
}
