// Stand-in for the engine's theme-management failure.
package com.kingdee.abi.manage.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class ThemeManagementException extends AbstractException {
	public ThemeManagementException(String message, Throwable cause, int errorCode) {
		super(message, cause, errorCode);
	}
}
