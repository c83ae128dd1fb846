// Stand-in for the engine's thread pools: one pool of daemon threads for background work.
package com.kingdee.abi.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
}
