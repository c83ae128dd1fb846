/*
 * Supplies the file-extension plugin for the beforeUploadFile extension point. It wraps a default
 * plugin in a plugin proxy, asks the proxy for registered plugins, and returns the first one. When
 * the list is empty it returns a new default instance.
 */
package kd.bos.mservice.abi.data.extend.impl;

import com.kingdee.abi.data.domain.source.plugin.DefaultFileExtensionPlugin;
import com.kingdee.abi.data.domain.source.plugin.IFileExtensionPlugin;
import com.kingdee.abi.subject.plugin.FileExtensionPluginManager;
import com.kingdee.abi.util.CollectionUtils;

import java.util.List;

import kd.bos.extplugin.PluginProxy;

public class FileExtensionPluginGetterImpl implements FileExtensionPluginManager.IFileExtensionPluginGetter {

    /**
     * Nothing is cached, so each call builds a fresh proxy and queries the registered plugins
     * again.
     */
    @Override
    public IFileExtensionPlugin get() {
        DefaultFileExtensionPlugin defaultPlugin = new DefaultFileExtensionPlugin();

        // 创建插件
        PluginProxy<IFileExtensionPlugin> pluginProxy = PluginProxy.create(defaultPlugin,
                IFileExtensionPlugin.class,
                "com.kingdee.abi.data.domain.source.plugin.IFileExtensionPlugin.beforeUploadFile");

        // 查询插件
        List<IFileExtensionPlugin> plugins = pluginProxy.getPlugins();

        // 无插件时使用默认实现
        return CollectionUtils.isNotEmpty(plugins)
                ? plugins.get(0) : new DefaultFileExtensionPlugin();
    }
}
