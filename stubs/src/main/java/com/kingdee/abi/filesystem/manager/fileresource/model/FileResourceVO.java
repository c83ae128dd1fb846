// Stand-in for the engine's file-resource entry: the publish target type and path it came from, and that path's name.
package com.kingdee.abi.filesystem.manager.fileresource.model;

public class FileResourceVO {
	private String fromTargetType;

	private String fromPath;

	private String fromPathName;

	public String getFromTargetType() {
		return fromTargetType;
	}

	public void setFromTargetType(String fromTargetType) {
		this.fromTargetType = fromTargetType;
	}

	public String getFromPath() {
		return fromPath;
	}

	public void setFromPath(String fromPath) {
		this.fromPath = fromPath;
	}

	public String getFromPathName() {
		return fromPathName;
	}

	public void setFromPathName(String fromPathName) {
		this.fromPathName = fromPathName;
	}
}
