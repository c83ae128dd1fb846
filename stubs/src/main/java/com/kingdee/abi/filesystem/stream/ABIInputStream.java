// Stand-in for the engine's file input stream: a buffered stream (of a known length, when given).
package com.kingdee.abi.filesystem.stream;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class ABIInputStream extends BufferedInputStream {
	public ABIInputStream(InputStream in) {
		super(in);
	}

	public ABIInputStream(long length, InputStream in) {
		super(in);
	}
}
