// Stand-in for the engine's exception of a subject model that cannot be read.
package com.kingdee.abi.preparedata.exception;

public class SubjectModelParseException extends PrepareDataException {
	public SubjectModelParseException(String message) {
		super(message, 1707);
	}
}
