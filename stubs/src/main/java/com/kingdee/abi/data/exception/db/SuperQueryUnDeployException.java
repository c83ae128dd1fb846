// Stand-in for the engine's error for a super-query service that is not deployed.
package com.kingdee.abi.data.exception.db;

import com.kingdee.abi.data.exception.AbstractSourceException;

public class SuperQueryUnDeployException extends AbstractSourceException {
	public SuperQueryUnDeployException(String message) {
		super(message, 1114);
	}
}
