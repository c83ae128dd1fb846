// Stand-in for the engine's thread pools: one pool of daemon threads for background work; a task given a user context
// runs with it as the thread's current one.
package com.kingdee.abi.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.kingdee.abi.common.context.UserContext;

public class ThreadPoolManage {
	public enum ABIThreadPoolName {
		ABI_RUN_IN_BACKGROUND_HANDLER
	}

	private static final ExecutorService POOL = Executors.newCachedThreadPool(task -> {
		Thread thread = new Thread(task, "abi-background");
		thread.setDaemon(true);
		return thread;
	});

	public static void submit(ABIThreadPoolName poolName, Runnable task) {
		POOL.submit(task);
	}

	public static void executeThreadWithContext(ABIThreadPoolName poolName, Callable<?> task, UserContext userContext) {
		POOL.submit(() -> {
			UserContext.setCurrent(userContext);
			try {
				return task.call();
			} finally {
				UserContext.setCurrent(null);
			}
		});
	}
}
