// Stand-in for the engine's task that keeps the requests of a shared extraction up to date: each request that starts
// the shared extraction follows it; when the extraction ends (and its lock is released), each follower takes the shared
// progress (or the error it ended with) and, when it succeeded, the shared data source under its own tag, and the
// followers that want progress, and the clients that waited on it, are told.
package com.kingdee.abi.preparedata.handler;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.kingdee.abi.common.cache.FormDataSource;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.framework.manage.ClientCallManager;
import com.kingdee.abi.common.framework.server.msgpublish.ServerChannelMessagePublisher;
import com.kingdee.abi.common.framework.server.task.ServerRequestInvokeContext;
import com.kingdee.abi.common.lock.ILock;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.preparedata.cache.ProgressModel;

public class ShareSourceProgressUpdateTask {
	private static final Map<String, List<ProgressModel>> FOLLOWERS = new ConcurrentHashMap<>();

	public static void startShareExtractTask(ProgressModel progressModel) {
		FOLLOWERS.computeIfAbsent(progressModel.getShareTag(), key -> new CopyOnWriteArrayList<>()).add(progressModel);
	}

	public static void endShareExtractTask(String shareTag, ILock lock, AbstractException exception) {
		try {
			ProgressModel shareProgress = SessionUtil.getCache(ProgressModel.getCacheKey(shareTag), ProgressModel.class);
			Set<String> clientIds = ClientCallManager.removeRelativeClientIDs(shareTag);
			clientIds.add(ServerRequestInvokeContext.staticGetClientID());
			for (ProgressModel follower : FOLLOWERS.getOrDefault(shareTag, new CopyOnWriteArrayList<>())) {
				if (shareProgress != null) {
					follower.copyState(shareProgress);
				}
				follower.finish(exception != null ? exception : follower.getException());
				FormDataSource dataSource = SessionUtil.getCache(FormDataSource.getCacheKey(shareTag), FormDataSource.class);
				if (dataSource != null && follower.getException() == null) {
					dataSource.setTag(follower.getTag());
					SessionUtil.setCache(dataSource);
				}
				if (follower.isNeedDealProgress()) {
					clientIds.forEach(clientId -> ServerChannelMessagePublisher.publish(clientId, follower.getChannel(), follower.toJson()));
				}
			}
		} finally {
			FOLLOWERS.remove(shareTag);
			lock.unlock();
		}
	}
}
