// Stand-in for the engine's stream helper: copies one stream into another.
package com.kingdee.abi.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {
	public static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		long count = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			count += n;
		}
		return count;
	}
}
