// Stand-in for the platform's extension plug-in proxy: the plug-ins of an extension point are the implementations of
// its interface found by java.util.ServiceLoader (META-INF/services), in class-path order.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public class PluginProxy<T> {
	private final Class<T> pluginType;

	private PluginProxy(Class<T> pluginType) {
		this.pluginType = pluginType;
	}

	public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> pluginType, String extensionPoint) {
		return new PluginProxy<>(pluginType);
	}

	public List<T> getPlugins() {
		List<T> plugins = new ArrayList<>();
		for (T plugin : ServiceLoader.load(pluginType)) {
			plugins.add(plugin);
		}
		return plugins;
	}
}
