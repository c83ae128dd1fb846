// Stand-in for the engine's exception of no space left to persist extracted data.
package com.kingdee.abi.datasource.exception;

public class DataSourcePersistenceNoSpaceException extends DataSourcePersistenceException {
	public DataSourcePersistenceNoSpaceException(String message) {
		super(message, 1501);
	}
}
