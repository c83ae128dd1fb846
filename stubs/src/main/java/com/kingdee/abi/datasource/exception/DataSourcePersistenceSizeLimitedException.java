// Stand-in for the engine's exception of extracted data over the size limit.
package com.kingdee.abi.datasource.exception;

public class DataSourcePersistenceSizeLimitedException extends DataSourcePersistenceException {
	public DataSourcePersistenceSizeLimitedException(String message) {
		super(message, 1502);
	}
}
