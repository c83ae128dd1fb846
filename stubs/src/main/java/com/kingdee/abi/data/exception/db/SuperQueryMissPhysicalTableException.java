// Stand-in for the engine's error for a super-query table that has no physical table.
package com.kingdee.abi.data.exception.db;

import com.kingdee.abi.data.exception.AbstractSourceException;

public class SuperQueryMissPhysicalTableException extends AbstractSourceException {
	public SuperQueryMissPhysicalTableException(String message) {
		super(message, 1111);
	}
}
