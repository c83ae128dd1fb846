// Stand-in for the engine's base error of data sources.
package com.kingdee.abi.datasource.exception;

import com.kingdee.abi.common.exception.AbstractException;

public abstract class AbstractDataSourceException extends AbstractException {
	protected AbstractDataSourceException(String message, int errorCode) {
		super(message, errorCode);
	}
}
