// Stand-in for the engine's file-upload plug-in manager: the plug-in comes from the getter the module declares (a
// strategy), else the default; beforeUploadFile is the engine's step before it keeps an uploaded file.
package com.kingdee.abi.subject.plugin;

import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.data.domain.source.plugin.DefaultFileExtensionPlugin;
import com.kingdee.abi.data.domain.source.plugin.IFileExtensionPlugin;

public class FileExtensionPluginManager {
	public interface IFileExtensionPluginGetter {
		IFileExtensionPlugin get();
	}

	public static String beforeUploadFile(String fileName) {
		IFileExtensionPluginGetter getter = CustomStrategyRegistrar.getStrategy(IFileExtensionPluginGetter.class);
		IFileExtensionPlugin plugin = getter == null ? new DefaultFileExtensionPlugin() : getter.get();
		return plugin.beforeUploadFile(fileName);
	}
}
