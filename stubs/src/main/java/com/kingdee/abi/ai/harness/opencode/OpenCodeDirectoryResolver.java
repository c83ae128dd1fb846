// Stand-in for the engine's agent working directories: one per session, opencode/<sessionId> under the module's file
// folder (the system property abi.file.dir, by default abi/ in the temporary folder).
package com.kingdee.abi.ai.harness.opencode;

import java.io.File;

public class OpenCodeDirectoryResolver {
	public static String resolve(String sessionId) {
		String fileDir = System.getProperty("abi.file.dir", new File(System.getProperty("java.io.tmpdir"), "abi").getPath());
		return new File(new File(fileDir, "opencode"), sessionId).getAbsolutePath();
	}
}
