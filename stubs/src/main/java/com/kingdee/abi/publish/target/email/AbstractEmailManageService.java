// Stand-in for the engine's e-mail publish service base: the injected context; the engine's dispatcher calls the
// request methods.
package com.kingdee.abi.publish.target.email;

import java.util.Map;

import com.kingdee.abi.common.service.AbstractInjectedService;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.util.LogUtil;

public abstract class AbstractEmailManageService extends AbstractInjectedService {
	/**
	 * Notes the user's use of a feature for the behaviour statistics; here it goes to the log.
	 */
	protected void interestInBehavior(ResponseSuccessWrap wrap, long costTime, String behavior) {
		LogUtil.info("behaviour of user " + userContext.getUserId() + ": " + getClass().getSimpleName() + " " + costTime + " " + behavior);
	}

	public abstract byte[] doPush(Map<String, String> params);

	public abstract byte[] getServerTimeStamp(Map<String, String> params);

	public abstract byte[] getServerTimeStampForDoPush(Map<String, String> params);
}
