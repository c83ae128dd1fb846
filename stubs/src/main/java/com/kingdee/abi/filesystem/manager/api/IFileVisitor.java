// Stand-in for the engine's read access to a file.
package com.kingdee.abi.filesystem.manager.api;

import java.io.IOException;
import java.io.InputStream;

public interface IFileVisitor {
	String getName();

	boolean exists() throws IOException;

	long getLength() throws IOException;

	InputStream getInputStream() throws IOException;
}
