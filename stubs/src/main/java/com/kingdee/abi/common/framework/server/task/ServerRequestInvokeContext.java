// Stand-in for the engine's request context, one per thread: the client of a request is the platform's current user; a
// checkpoint stops a request whose thread was interrupted.
package com.kingdee.abi.common.framework.server.task;

import kd.bos.context.RequestContext;

public class ServerRequestInvokeContext {
	private static final ThreadLocal<ServerRequestInvokeContext> CURRENT = ThreadLocal.withInitial(ServerRequestInvokeContext::new);

	public static String staticGetClientID() {
		return "client-" + RequestContext.get().getUserId();
	}

	public static ServerRequestInvokeContext get() {
		return CURRENT.get();
	}

	public static void setThreadLocal(ServerRequestInvokeContext context) {
		CURRENT.set(context);
	}

	public static void staticCheckInterrupt(ServerRequestInvokeContext context) throws InterruptedException {
		if (Thread.interrupted()) {
			throw new InterruptedException("request interrupted");
		}
	}
}
