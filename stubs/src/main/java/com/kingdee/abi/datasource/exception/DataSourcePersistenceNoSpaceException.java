// Stand-in for the engine's exception of no space left to persist extracted data.
package com.kingdee.abi.datasource.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class DataSourcePersistenceNoSpaceException extends AbstractException {
	public DataSourcePersistenceNoSpaceException(String message) {
		super(message, 1501);
	}
}
