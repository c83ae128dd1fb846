// Stand-in for the engine's error for a permission service that failed.
package com.kingdee.abi.data.exception.entity;

public class EntityPermissionServiceException extends AbstractEntitySourceException {
	public EntityPermissionServiceException(String message) {
		super(message, 1132);
	}
}
