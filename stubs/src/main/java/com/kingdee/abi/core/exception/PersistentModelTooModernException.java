// Stand-in for the engine's error of a stored model written by a newer engine.
package com.kingdee.abi.core.exception;

public class PersistentModelTooModernException extends AnalysisException {
	public PersistentModelTooModernException(String message) {
		super(message, 1);
	}
}
