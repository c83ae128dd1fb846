// Stand-in for the engine's kinds of temporary file: each kind is a folder under the setting abi.file.dir.
package com.kingdee.abi.filesystem.manager.model;

import java.io.File;

public enum TempFileType {
	UPLOAD, EXPORT;

	public File getFile(String fileName) {
		File dir = new File(System.getProperty("abi.file.dir", new File(System.getProperty("java.io.tmpdir"), "abi").getPath()), name().toLowerCase());
		dir.mkdirs();
		return new File(dir, fileName);
	}
}
