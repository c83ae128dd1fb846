// Stand-in for the engine's file input stream: a buffered stream.
package com.kingdee.abi.filesystem.stream;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class ABIInputStream extends BufferedInputStream {
	public ABIInputStream(InputStream in) {
		super(in);
	}
}
