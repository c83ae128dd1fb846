// Stand-in for the engine's cache of dashboard model books: one file per file key in the folder "dashboard-cache" of the
// engine's file folder (system property abi.file.dir).
package com.kingdee.abi.dashboard.cache;

import java.io.File;

public class DashboardModelBookCache {
	private final String fileKey;

	public DashboardModelBookCache(String fileKey) {
		this.fileKey = fileKey;
	}

	public boolean exists() {
		return fileKey != null && new File(System.getProperty("abi.file.dir", System.getProperty("java.io.tmpdir") + "/abi"), "dashboard-cache/" + fileKey).isFile();
	}
}
