// Stand-in for the engine's kinds of file: each kind is a folder under the engine's file folder.
package com.kingdee.abi.filesystem.manager.model;

import java.io.File;

import com.kingdee.abi.filesystem.manager.FileFactory;

public interface AbstractFileType {
	String name();

	default File getFile(String fileName) {
		File dir = FileFactory.getRoot().resolve(name().toLowerCase()).toFile();
		dir.mkdirs();
		return new File(dir, fileName);
	}
}
