// Stand-in for the engine's reference from an analysis model to a resource outside it (a map, a code table).
package com.kingdee.abi.core.model.analysis.common;

public class OutsideReference {
	private String uid;

	private String refType;

	private String refToId;

	private String refToFullPath;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getRefType() {
		return refType;
	}

	public void setRefType(String refType) {
		this.refType = refType;
	}

	public String getRefToId() {
		return refToId;
	}

	public void setRefToId(String refToId) {
		this.refToId = refToId;
	}

	public String getRefToFullPath() {
		return refToFullPath;
	}

	public void setRefToFullPath(String refToFullPath) {
		this.refToFullPath = refToFullPath;
	}
}
