// Stand-in for the engine's lock of resources of one group, held by a user.
package com.kingdee.abi.common.lock;

import com.kingdee.abi.common.lock.model.ResourceLockResult;

public interface IResourceLock {
	ResourceLockResult lock(String resourceId);

	void unlock(String resourceId);
}
