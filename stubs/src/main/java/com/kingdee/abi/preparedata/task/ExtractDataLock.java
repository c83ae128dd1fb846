// Stand-in for the engine's wait for the lock of a shared extraction: while another request holds it, the waiting
// request's progress follows the shared progress kept in the session.
package com.kingdee.abi.preparedata.task;

import com.kingdee.abi.common.lock.ILock;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.preparedata.cache.ProgressModel;

public class ExtractDataLock {
	public static void lock(ILock lock, ProgressModel progressModel, String shareProgressCacheKey, String shareDatasourceCacheKey)
			throws InterruptedException {
		while (!lock.tryLock(200)) {
			ProgressModel shareProgress = SessionUtil.getCache(shareProgressCacheKey, ProgressModel.class);
			if (shareProgress != null) {
				progressModel.copyState(shareProgress);
			}
		}
	}
}
