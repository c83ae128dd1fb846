// Stand-in for the engine's error of a data-source file that cannot be read or written.
package com.kingdee.abi.datasource.exception;

public class DataSourcePersistenceException extends AbstractDataSourceException {
	public DataSourcePersistenceException(String message, Throwable cause) {
		super(message, 1140);
		initCause(cause);
	}

	protected DataSourcePersistenceException(String message, int errorCode) {
		super(message, errorCode);
	}
}
