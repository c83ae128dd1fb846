// Stand-in for the engine's package-export failure.
package com.kingdee.abi.imexport.exporter.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class ExportException extends AbstractException {
	public ExportException(Throwable cause) {
		super(cause.getMessage(), cause, 2370000);
	}
}
