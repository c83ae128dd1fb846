// Stand-in for the engine's reference of a dashboard: the type (stored by name), what it refers to, and its file.
package com.kingdee.abi.dashboard.model;

public class ReferenceMap {
	private String refType;

	private String refToId;

	private String fileKey;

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

	public String getFileKey() {
		return fileKey;
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}
}
