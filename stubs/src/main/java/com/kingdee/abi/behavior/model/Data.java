// Stand-in for the engine's behaviour-log entry: a log type and its message.
package com.kingdee.abi.behavior.model;

public class Data {
	private String logtype;

	private Object message;

	public String getLogtype() {
		return logtype;
	}

	public void setLogtype(String logtype) {
		this.logtype = logtype;
	}

	public Object getMessage() {
		return message;
	}

	public void setMessage(Object message) {
		this.message = message;
	}
}
