// Stand-in for the private light-app server's error response: the engine's error wrap of an exception.
package com.kingdee.abi.lightapp.response;

public class ResponseErrorWrap extends com.kingdee.abi.response.ResponseErrorWrap {
	public ResponseErrorWrap(Throwable e) {
		super(e);
	}
}
