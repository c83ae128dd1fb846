// Stand-in for the engine's push of progress messages to a client's channel: writes them to the log.
package com.kingdee.abi.common.framework.server.msgpublish;

import com.kingdee.abi.util.LogUtil;

public class ServerChannelMessagePublisher {
	public static void publish(String clientId, String channel, String message) {
		LogUtil.info("[" + clientId + "] " + channel + ": " + message);
	}
}
