// Stand-in for the engine's scene message: who uses which product and version.
package com.kingdee.abi.behavior.model;

public class UserBehaviorSceneMessage {
	private String qingUserId;

	private String userId;

	private String accountId;

	private String productNo;

	private String productName;

	private String productVersion;

	private String qingVersion;

	private long time;

	private String ext2;

	public String getQingUserId() {
		return qingUserId;
	}

	public void setQingUserId(String qingUserId) {
		this.qingUserId = qingUserId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	public String getQingVersion() {
		return qingVersion;
	}

	public void setQingVersion(String qingVersion) {
		this.qingVersion = qingVersion;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}
}
