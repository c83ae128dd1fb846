// Stand-in for the engine's target of an exported publish: path, its display name and target type.
package com.kingdee.abi.publish.model;

public class PublishTarget {
	private String path;

	private String pathName;

	private int targetType;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPathName() {
		return pathName;
	}

	public void setPathName(String pathName) {
		this.pathName = pathName;
	}

	public int getTargetType() {
		return targetType;
	}

	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}
}
