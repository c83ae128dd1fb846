// Stand-in for the engine's per-thread switch of multi-data-center work: whether to wait for the sub-tasks.
package com.kingdee.abi.datasource.spec.mult;

public class MultiDataThreadLocalUtil {
	private static final ThreadLocal<Boolean> ASYNC_JOIN = new ThreadLocal<>();

	public static void setAsyncJoin(boolean asyncJoin) {
		ASYNC_JOIN.set(asyncJoin);
	}

	public static void remove() {
		ASYNC_JOIN.remove();
	}
}
