// Stand-in for the engine's file writer: an output stream, closed with the error that ended the writing, if any.
package com.kingdee.abi.filesystem.manager.api;

import com.kingdee.abi.filesystem.stream.ABIOutputStream;

public interface IFileWriter {
	ABIOutputStream getOutputStream();

	void close(Exception e);
}
