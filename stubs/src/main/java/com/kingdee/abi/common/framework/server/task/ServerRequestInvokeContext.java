// Stand-in for the engine's request context: the client of a request is the platform's current user.
package com.kingdee.abi.common.framework.server.task;

import kd.bos.context.RequestContext;

public class ServerRequestInvokeContext {
	public static String staticGetClientID() {
		return "client-" + RequestContext.get().getUserId();
	}
}
