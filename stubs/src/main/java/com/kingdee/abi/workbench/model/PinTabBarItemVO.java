// Stand-in for the engine's pinned tab as the client sends and lists it: what it pins (id, kind, directory), its name
// and state.
package com.kingdee.abi.workbench.model;

public class PinTabBarItemVO {
	private String refId;

	private String sourceType;

	private int pathType;

	private String name;

	private String status;

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public int getPathType() {
		return pathType;
	}

	public void setPathType(int pathType) {
		this.pathType = pathType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
