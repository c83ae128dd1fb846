// Stand-in for the engine's quiet close.
package com.kingdee.abi.util;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtil {
	public static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			LogUtil.error("close failed", e);
		}
	}
}
