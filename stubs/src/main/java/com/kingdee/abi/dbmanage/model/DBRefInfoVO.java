// Stand-in for the engine's reference detail shown in a reference listing.
package com.kingdee.abi.dbmanage.model;

public class DBRefInfoVO {
	private String name;

	private String fullPath;

	private String creatorName;

	private long createTime;

	private String refFromType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getRefFromType() {
		return refFromType;
	}

	public void setRefFromType(String refFromType) {
		this.refFromType = refFromType;
	}
}
