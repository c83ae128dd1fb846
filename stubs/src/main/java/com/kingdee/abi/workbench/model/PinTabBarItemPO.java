// Stand-in for the engine's stored pinned tab (T_ABI_WORKBENCH_PINTAB): a user's tab in its place of the bar.
package com.kingdee.abi.workbench.model;

import java.util.Date;

public class PinTabBarItemPO {
	private String id;

	private String refId;

	private SourceEnum sourceEnum;

	private int pathType;

	private Date createTime;

	private String userId;

	private int itemOrder;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public SourceEnum getSourceEnum() {
		return sourceEnum;
	}

	public void setSourceEnum(SourceEnum sourceEnum) {
		this.sourceEnum = sourceEnum;
	}

	public int getPathType() {
		return pathType;
	}

	public void setPathType(int pathType) {
		this.pathType = pathType;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getItemOrder() {
		return itemOrder;
	}

	public void setItemOrder(int itemOrder) {
		this.itemOrder = itemOrder;
	}

	public PinTabBarItemVO toVO() {
		PinTabBarItemVO vo = new PinTabBarItemVO();
		vo.setRefId(refId);
		vo.setSourceType(sourceEnum.name());
		vo.setPathType(pathType);
		return vo;
	}
}
