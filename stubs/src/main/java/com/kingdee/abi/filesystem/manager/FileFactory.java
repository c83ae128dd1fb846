// Stand-in for the engine's file system: files under one folder, the setting abi.file.dir; temporary files of a kind
// live in its folder under random names, or under the name given to a visitor or an updater.
package com.kingdee.abi.filesystem.manager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.api.IFileVisitor;
import com.kingdee.abi.filesystem.manager.localimpl.LocalTempFile;
import com.kingdee.abi.filesystem.manager.model.TempFileType;

public class FileFactory {
	public static Path getRoot() {
		return Paths.get(System.getProperty("abi.file.dir", Paths.get(System.getProperty("java.io.tmpdir"), "abi").toString()));
	}

	public static IFile newTempFile(TempFileType type) {
		return newFileUpdater(null, type, UUID.randomUUID().toString().replace("-", ""));
	}

	public static IFileVisitor newFileVisitor(TempFileType type, String name) {
		return newFileUpdater(null, type, name);
	}

	public static IFile newFileUpdater(UserContext userContext, TempFileType type, String name) {
		return new LocalTempFile(type.getFile(name).toPath());
	}

	public static byte[] getFileContent(TempFileType type, String name) throws IOException {
		return Files.readAllBytes(type.getFile(name).toPath());
	}
}
