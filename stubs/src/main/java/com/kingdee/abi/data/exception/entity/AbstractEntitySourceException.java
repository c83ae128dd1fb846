// Stand-in for the engine's base of entity errors: the message with the entity's full path for display.
package com.kingdee.abi.data.exception.entity;

import com.kingdee.abi.data.exception.AbstractSourceException;

public abstract class AbstractEntitySourceException extends AbstractSourceException {
	private String entityFullPath;

	protected AbstractEntitySourceException(String message, int errorCode) {
		super(message, errorCode);
	}

	public String getEntityFullPath() {
		return entityFullPath;
	}

	public void setEntityFullPath(String entityFullPath) {
		this.entityFullPath = entityFullPath;
	}
}
