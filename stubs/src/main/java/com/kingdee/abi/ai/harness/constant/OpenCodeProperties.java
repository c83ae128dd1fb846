// Stand-in for the engine's agent-server settings of the tenant: each one a system property (SHIFT_KEY:
// abi.opencode.shiftKey, unset by default; OPENAPI_TOON_RESPONSE_ENABLED: abi.opencode.openapiToonResponse, a Boolean,
// false by default).
package com.kingdee.abi.ai.harness.constant;

public enum OpenCodeProperties {
	SHIFT_KEY("abi.opencode.shiftKey", false), OPENAPI_TOON_RESPONSE_ENABLED("abi.opencode.openapiToonResponse", true);

	private final String property;

	private final boolean flag;

	OpenCodeProperties(String property, boolean flag) {
		this.property = property;
		this.flag = flag;
	}

	public Object getTenantProperty() {
		String value = System.getProperty(property);
		return flag ? Boolean.valueOf(value) : value;
	}
}
