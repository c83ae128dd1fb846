// Stand-in for the engine's health check of running requests: the request contexts it watches.
package com.kingdee.abi.common.framework.server.task;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InvokeHealthCheckTask {
	private static final Set<ServerRequestInvokeContext> CONTEXTS = ConcurrentHashMap.newKeySet();

	public static void addInvokeContext(ServerRequestInvokeContext context) {
		CONTEXTS.add(context);
	}

	static void removeInvokeContext(ServerRequestInvokeContext context) {
		CONTEXTS.remove(context);
	}
}
