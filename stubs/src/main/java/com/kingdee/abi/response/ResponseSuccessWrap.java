// Stand-in for the engine's success response: {"success":true,"data":...}.
package com.kingdee.abi.response;

public class ResponseSuccessWrap {
	private final Object data;

	public ResponseSuccessWrap(Object data) {
		this.data = data;
	}

	public boolean isSuccess() {
		return true;
	}

	public Object getData() {
		return data;
	}
}
