// Stand-in for the engine's error for a super-query table whose structure cannot be read.
package com.kingdee.abi.data.exception.db;

import com.kingdee.abi.data.exception.AbstractSourceException;

public class SuperQueryMissTableException extends AbstractSourceException {
	public SuperQueryMissTableException(String message) {
		super(message, 1112);
	}
}
