// Stand-in for the engine's exception of a data preparation stopped by a subject or shared form preparation that failed.
package com.kingdee.abi.preparedata.exception;

public class SubjectPrepareDataException extends PrepareDataException {
	public SubjectPrepareDataException(Throwable cause) {
		super(cause, 1705);
	}
}
