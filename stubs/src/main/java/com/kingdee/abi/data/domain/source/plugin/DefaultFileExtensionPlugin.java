// Stand-in for the engine's default file-upload plug-in: keeps the file's own name.
package com.kingdee.abi.data.domain.source.plugin;

public class DefaultFileExtensionPlugin implements IFileExtensionPlugin {
	@Override
	public String beforeUploadFile(String fileName) {
		return fileName;
	}
}
