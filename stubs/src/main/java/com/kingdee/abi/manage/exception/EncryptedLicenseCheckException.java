// Stand-in for the engine's error of a licence check on an encrypted theme.
package com.kingdee.abi.manage.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class EncryptedLicenseCheckException extends AbstractException {
	public EncryptedLicenseCheckException(String message) {
		super(message, 1300002);
	}
}
