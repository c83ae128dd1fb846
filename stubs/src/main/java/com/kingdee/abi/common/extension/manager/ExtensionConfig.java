// Stand-in for the engine's extension configuration: which extension interface to load.
package com.kingdee.abi.common.extension.manager;

public class ExtensionConfig {
	public ExtensionConfig(Class<?> type) {
	}
}
