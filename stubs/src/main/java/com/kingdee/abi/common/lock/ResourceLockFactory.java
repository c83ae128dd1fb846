// Stand-in for the engine's resource locks: held in this process, each by the user of the request that took it; a
// lock is taken when free, or, for a reentrant lock, when its user holds it already; only its user releases it.
package com.kingdee.abi.common.lock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.kingdee.abi.common.lock.model.ResourceLockResult;

import kd.bos.context.RequestContext;

public class ResourceLockFactory {
	private static final Map<String, String> HOLDERS = new ConcurrentHashMap<>();

	public static IResourceLock createLock(String groupId, String lockType, boolean reentrant) {
		return new IResourceLock() {
			@Override
			public ResourceLockResult lock(String resourceId) {
				String userId = RequestContext.get().getUserId();
				String holder = HOLDERS.putIfAbsent(groupId + "/" + resourceId, userId);
				return new ResourceLockResult(holder == null || reentrant && holder.equals(userId));
			}

			@Override
			public void unlock(String resourceId) {
				HOLDERS.remove(groupId + "/" + resourceId, RequestContext.get().getUserId());
			}
		};
	}
}
