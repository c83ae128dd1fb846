// Stand-in for the engine's refusal of access (no licence, no permission), with the refusing code.
package com.kingdee.abi.access;

import com.kingdee.abi.common.exception.AbstractException;

public class AccessException extends AbstractException {
	public AccessException(String message, int errorCode) {
		super(message, errorCode);
	}
}
