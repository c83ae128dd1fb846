// Stand-in for the engine's push of progress messages to a client's channel (by default the current request's
// client): writes them to the log.
package com.kingdee.abi.common.framework.server.msgpublish;

import com.kingdee.abi.common.framework.server.task.ServerRequestInvokeContext;
import com.kingdee.abi.util.LogUtil;

public class ServerChannelMessagePublisher {
	public static void publish(String clientId, String channel, String message) {
		LogUtil.info("[" + clientId + "] " + channel + ": " + message);
	}

	public static void publishToCurrentClient(String channel, String message) {
		publish(ServerRequestInvokeContext.staticGetClientID(), channel, message);
	}
}
