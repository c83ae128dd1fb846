// Stand-in for the engine's error for an entity that does not support analysis.
package com.kingdee.abi.data.exception.entity;

public class EntityNotSupportAnalysisException extends AbstractEntitySourceException {
	public EntityNotSupportAnalysisException(String message) {
		super(message, 1131);
	}
}
