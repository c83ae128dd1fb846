// Stand-in for the engine's exception of a data preparation stopped by a data file past its size limit.
package com.kingdee.abi.preparedata.exception;

public class FileSizeLimitPrepareDataException extends PrepareDataException {
	public FileSizeLimitPrepareDataException(Throwable cause) {
		super(cause, 1703);
	}
}
