// Stand-in for the engine's user context: the user, account and tenant of a request, and the current one per thread.
package com.kingdee.abi.common.context;

public class UserContext {
	private static final ThreadLocal<UserContext> CURRENT = new ThreadLocal<>();

	private String userId;

	private String accountId;

	private String tenantId;

	public static UserContext getCurrent() {
		return CURRENT.get();
	}

	public static void setCurrent(UserContext userContext) {
		CURRENT.set(userContext);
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

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
}
