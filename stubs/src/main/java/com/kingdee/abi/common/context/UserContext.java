// Stand-in for the engine's user context: the user, account, tenant and browser (user agent) of a request, and the
// current one per thread.
package com.kingdee.abi.common.context;

import java.util.EnumSet;
import java.util.Set;

import com.kingdee.abi.common.i18n.I18nContext;
import com.kingdee.abi.common.systemvar.SystemVarType;
import com.kingdee.abi.util.IntegratedHelper;

import kd.bos.context.RequestContext;

public class UserContext {
	private static final ThreadLocal<UserContext> CURRENT = new ThreadLocal<>();

	private String userId;

	private String accountId;

	private String tenantId;

	private final I18nContext i18nContext = new I18nContext();

	public static UserContext getCurrent() {
		return CURRENT.get();
	}

	public static void setCurrent(UserContext userContext) {
		CURRENT.set(userContext);
	}

	public static void remove() {
		CURRENT.remove();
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

	public I18nContext getIi18nContext() {
		return i18nContext;
	}

	public String getUserAgent() {
		return RequestContext.get().getUserAgent();
	}

	public Set<SystemVarType> getSupportedSystemVarTypes() {
		return EnumSet.allOf(SystemVarType.class);
	}

	// USER_NAME: the user's name; ORG_NAME, ORG_ID: the organisation of the platform's current request; the stand-in
	// knows no departments (DEPARTMENT_IDS)
	public String getSystemVarStringValue(SystemVarType type) {
		switch (type) {
			case USER_NAME:
				return IntegratedHelper.getUserName(userId);
			case ORG_NAME:
				return RequestContext.get().getOrgName();
			case ORG_ID:
				return String.valueOf(RequestContext.get().getOrgId());
			default:
				return null;
		}
	}
}
