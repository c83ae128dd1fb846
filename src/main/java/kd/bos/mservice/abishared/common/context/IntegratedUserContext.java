/*
 * Builds an engine user context from the platform request on the current thread, copying user,
 * account and tenant ids.
 */
package kd.bos.mservice.abishared.common.context;

import com.kingdee.abi.common.context.UserContext;

import kd.bos.context.RequestContext;

/**
 * 由平台当前请求的用户、账套和租户构造的用户上下文
 */
public class IntegratedUserContext extends UserContext {
	public IntegratedUserContext() {
		// Must run on a thread that has a platform RequestContext.
		RequestContext requestContext = RequestContext.get();
		setUserId(requestContext.getUserId());
		setAccountId(requestContext.getAccountId());
		setTenantId(requestContext.getTenantId());
	}
}
