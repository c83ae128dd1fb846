// Stand-in for the engine's theme-import failure.
package com.kingdee.abi.manage.exception;

public class ImportThemeException extends ThemeManagementException {
	public ImportThemeException(Throwable cause) {
		super(cause.getMessage(), cause, 2360002);
	}
}
