// Stand-in for the engine's base of services whose answers count in the behaviour statistics: noting a user's use of
// a feature goes to the log.
package com.kingdee.abi.behavior.impl;

import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.util.LogUtil;

public abstract class BehaviorService {
	protected void interestInBehavior(ResponseSuccessWrap wrap, long costTime, String behavior) {
		LogUtil.info("behaviour: " + getClass().getSimpleName() + " " + costTime + " " + behavior);
	}
}
