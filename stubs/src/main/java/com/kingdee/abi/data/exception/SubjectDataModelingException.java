// Stand-in for the engine's error of a theme's (subject's) data model.
package com.kingdee.abi.data.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class SubjectDataModelingException extends AbstractException {
	public SubjectDataModelingException(String message) {
		super(message, 1300001);
	}
}
