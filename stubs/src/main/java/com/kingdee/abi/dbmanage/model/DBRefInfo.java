// Stand-in for the engine's reference record: what refers (from id and type), who made it and when.
package com.kingdee.abi.dbmanage.model;

import java.util.Date;

public class DBRefInfo {
	private String fromId;

	private String fromType;

	private String creatorId;

	private Date createTime;

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getFromType() {
		return fromType;
	}

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
