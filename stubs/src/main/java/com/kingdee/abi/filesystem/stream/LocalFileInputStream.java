// Stand-in for the engine's input stream of a local file.
package com.kingdee.abi.filesystem.stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class LocalFileInputStream extends FileInputStream {
	public LocalFileInputStream(File file) throws FileNotFoundException {
		super(file);
	}
}
