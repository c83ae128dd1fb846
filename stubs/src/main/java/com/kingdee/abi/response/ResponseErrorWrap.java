// Stand-in for the engine's error response: {"success":false,"errorCode":...,"errorMsg":...}.
package com.kingdee.abi.response;

import com.kingdee.abi.common.exception.AbstractException;

public class ResponseErrorWrap {
	private final int errorCode;

	private final String errorMsg;

	public ResponseErrorWrap(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public ResponseErrorWrap(Throwable e) {
		this(e instanceof AbstractException ? ((AbstractException) e).getErrorCode() : -1,
				e instanceof AbstractException ? e.getMessage() : e.toString());
	}

	public boolean isSuccess() {
		return false;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
