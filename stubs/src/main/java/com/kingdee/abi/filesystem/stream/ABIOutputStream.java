// Stand-in for the engine's file output stream: a buffered stream.
package com.kingdee.abi.filesystem.stream;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

public class ABIOutputStream extends BufferedOutputStream {
	public ABIOutputStream(OutputStream out) {
		super(out);
	}
}
