// Stand-in for the engine's error for a user without view permission on an entity.
package com.kingdee.abi.data.exception.entity;

public class NoEntityPermissionException extends AbstractEntitySourceException {
	public NoEntityPermissionException(String message) {
		super(message, 1133);
	}
}
