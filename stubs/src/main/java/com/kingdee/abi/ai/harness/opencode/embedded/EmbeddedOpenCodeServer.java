// Stand-in for the engine's embedded agent server: a restart ends every turn in flight and closes the open event
// streams (see OpenCodeClient); a reload of its configuration keeps them.
package com.kingdee.abi.ai.harness.opencode.embedded;

import com.kingdee.abi.ai.harness.opencode.OpenCodeClientFactory;
import com.kingdee.abi.util.LogUtil;

public class EmbeddedOpenCodeServer {
	private static final EmbeddedOpenCodeServer INSTANCE = new EmbeddedOpenCodeServer();

	public static EmbeddedOpenCodeServer getInstance() {
		return INSTANCE;
	}

	public void restart() {
		OpenCodeClientFactory.getClient().restart();
	}

	public void reload() {
		LogUtil.info("agent server configuration reloaded");
	}
}
