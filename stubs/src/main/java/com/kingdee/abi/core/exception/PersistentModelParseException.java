// Stand-in for the engine's error of a stored model that cannot be read.
package com.kingdee.abi.core.exception;

public class PersistentModelParseException extends AnalysisException {
	public PersistentModelParseException(String message) {
		super(message, 1);
	}
}
