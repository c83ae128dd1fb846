// Stand-in for the engine's exception of extracted data over the size limit.
package com.kingdee.abi.datasource.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class DataSourcePersistenceSizeLimitedException extends AbstractException {
	public DataSourcePersistenceSizeLimitedException(String message) {
		super(message, 1502);
	}
}
