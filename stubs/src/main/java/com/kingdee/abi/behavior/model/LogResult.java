// Stand-in for the engine's behaviour-log batch: the entries of one log type.
package com.kingdee.abi.behavior.model;

import java.util.List;

public class LogResult {
	private String logtype;

	private List<Data> data;

	public String getLogtype() {
		return logtype;
	}

	public void setLogtype(String logtype) {
		this.logtype = logtype;
	}

	public List<Data> getData() {
		return data;
	}

	public void setData(List<Data> data) {
		this.data = data;
	}
}
