// Stand-in for the engine's provider of an entity's extensions, by extension type.
package com.kingdee.abi.data.model.designtime.extension;

public interface IEntityExtensionProvider {
	Object getExtension(Class<?> extensionType);
}
