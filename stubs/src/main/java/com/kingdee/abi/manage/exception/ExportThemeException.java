// Stand-in for the engine's theme-export failure.
package com.kingdee.abi.manage.exception;

public class ExportThemeException extends ThemeManagementException {
	public ExportThemeException(Throwable cause) {
		super(cause.getMessage(), cause, 2360001);
	}
}
