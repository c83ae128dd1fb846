// Stand-in for the private light-app server's response: the JSON text that a controller writes.
package com.kingdee.abi.lightapp.response;

public class ResponseResult {
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
