// Stand-in for the engine's file: named, written through a call or a writer, read as a stream, deleted.
package com.kingdee.abi.filesystem.manager.api;

import java.io.IOException;

import com.kingdee.abi.filesystem.stream.ABIInputStream;

public interface IFile extends IFileVisitor, IFileUpdater {
	void write(IWriteCall writeCall, boolean overwrite) throws IOException;

	IFileWriter createWriter() throws IOException;

	@Override
	ABIInputStream getInputStream() throws IOException;

	@Override
	void delete();
}
