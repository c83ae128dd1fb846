// Stand-in for the engine's publish strategy: whether publications keep only the old user/role permissions.
package com.kingdee.abi.common.strategy.publish;

import com.kingdee.abi.common.strategy.ICustomStrategy;

public interface IPublishStrategy extends ICustomStrategy {
	boolean isOnlyKeepOldPubPerm();
}
