// Stand-in for the engine's exception of an extraction whose subject is gone.
package com.kingdee.abi.preparedata.exception;

public class SubjectNotFoundPrepareDataException extends PrepareDataException {
	public SubjectNotFoundPrepareDataException(String message) {
		super(message);
	}
}
