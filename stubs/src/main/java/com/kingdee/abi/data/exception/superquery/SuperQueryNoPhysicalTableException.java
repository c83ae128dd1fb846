// Stand-in for the engine's error for a super-query table without a physical table.
package com.kingdee.abi.data.exception.superquery;

import com.kingdee.abi.data.exception.AbstractSourceException;

public class SuperQueryNoPhysicalTableException extends AbstractSourceException {
	public SuperQueryNoPhysicalTableException(Throwable cause) {
		super("no physical table: " + cause.getMessage(), 1122, cause);
	}
}
