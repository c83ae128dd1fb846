// Stand-in for the engine's progress of a data preparation: the data tag it fills, and whether it goes on in the
// background (its progress then reaches the client through the server channel, and the request answers nothing).
package com.kingdee.abi.preparedata.cache;

public class ProgressModel {
	private final String tag;

	private final boolean asyncResult;

	public ProgressModel(String tag, boolean asyncResult) {
		this.tag = tag;
		this.asyncResult = asyncResult;
	}

	public String getTag() {
		return tag;
	}

	public boolean isAsyncResult() {
		return asyncResult;
	}
}
