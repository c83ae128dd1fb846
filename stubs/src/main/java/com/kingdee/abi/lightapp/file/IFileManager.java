// Stand-in for the private light-app server's file manager interface: thumbnails of light-app analyses.
package com.kingdee.abi.lightapp.file;

import java.io.IOException;

public interface IFileManager {
	void deleteFile(String path) throws IOException;

	boolean isInWhiteList(String path);

	String convertToPersistentFile(String tempFileName);
}
