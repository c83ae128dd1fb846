// Stand-in for the engine's light-app publish configuration of one app type (a row of T_ABI_LAPP_CONFIG).
package com.kingdee.abi.publish.lapp.model;

public class PublishLappConfig {
	private String id;

	private LappUserContext.AppType appType;

	private int orderId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public LappUserContext.AppType getAppType() {
		return appType;
	}

	public void setAppType(LappUserContext.AppType appType) {
		this.appType = appType;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
}
