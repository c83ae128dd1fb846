// Stand-in for the engine's extension loader: the extensions registered for an extension point and key. The module
// registers none, so every lookup finds an empty list.
package com.kingdee.abi.common.extension.manager;

import java.util.ArrayList;
import java.util.List;

public class ExtensionLoader<T> {
	private ExtensionLoader() {
	}

	public static <T> ExtensionLoader<T> getExtensionLoader(ExtensionConfig config) {
		return new ExtensionLoader<>();
	}

	public List<T> getExtensions(String extensionName, String key) {
		return new ArrayList<>();
	}
}
