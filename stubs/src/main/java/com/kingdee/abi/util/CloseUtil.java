// Stand-in for the engine's quiet close: closes each non-null resource and logs what fails.
package com.kingdee.abi.util;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtil {
	public static void close(Closeable... closeables) {
		for (Closeable closeable : closeables) {
			if (closeable == null) {
				continue;
			}
			try {
				closeable.close();
			} catch (IOException e) {
				LogUtil.error("close failed", e);
			}
		}
	}
}
