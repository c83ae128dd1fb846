// Stand-in for the engine's agent-server client factory: one client for the process.
package com.kingdee.abi.ai.harness.opencode;

import com.kingdee.abi.ai.harness.opencode.sdk.OpenCodeClient;

public class OpenCodeClientFactory {
	private static final OpenCodeClient CLIENT = new OpenCodeClient();

	public static OpenCodeClient getClient() {
		return CLIENT;
	}
}
