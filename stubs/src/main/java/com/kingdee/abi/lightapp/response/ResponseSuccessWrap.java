// Stand-in for the private light-app server's success response: the engine's success wrap.
package com.kingdee.abi.lightapp.response;

public class ResponseSuccessWrap extends com.kingdee.abi.response.ResponseSuccessWrap {
	public ResponseSuccessWrap(Object data) {
		super(data);
	}
}
