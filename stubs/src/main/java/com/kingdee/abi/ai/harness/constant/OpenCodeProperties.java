// Stand-in for the engine's agent-server settings of the tenant: each one a system property (SHIFT_KEY:
// abi.opencode.shiftKey, unset by default).
package com.kingdee.abi.ai.harness.constant;

public enum OpenCodeProperties {
	SHIFT_KEY("abi.opencode.shiftKey");

	private final String property;

	OpenCodeProperties(String property) {
		this.property = property;
	}

	public Object getTenantProperty() {
		return System.getProperty(property);
	}
}
