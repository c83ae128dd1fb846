// Stand-in for the engine's error of a data source whose meta cannot be read.
package com.kingdee.abi.core.exception;

public class MetaParseException extends AnalysisException {
	public MetaParseException(String message) {
		super(message, 1100002);
	}
}
