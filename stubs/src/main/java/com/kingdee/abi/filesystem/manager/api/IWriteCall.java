// Stand-in for the engine's write call: writes a file's content into its stream.
package com.kingdee.abi.filesystem.manager.api;

import java.io.IOException;
import java.io.OutputStream;

public interface IWriteCall {
	void call(OutputStream outputStream) throws IOException;
}
