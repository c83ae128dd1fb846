// Stand-in for the engine's file-upload extension plug-in: before a file is uploaded, gives the name to keep it under.
package com.kingdee.abi.data.domain.source.plugin;

public interface IFileExtensionPlugin {
	String beforeUploadFile(String fileName);
}
