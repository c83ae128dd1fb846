// Stand-in for the engine's file system: files under one folder, the setting abi.file.dir; temporary files of a kind
// live in its folder under random names, or under the name given to a visitor or an updater; a file of another kind
// (persistent files) lives in that kind's folder too, under a random name when it is given none. A copy writes one
// file's content into another.
package com.kingdee.abi.filesystem.manager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

import com.google.common.io.ByteStreams;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.api.IFileVisitor;
import com.kingdee.abi.filesystem.manager.localimpl.LocalTempFile;
import com.kingdee.abi.filesystem.manager.model.AbstractFileType;
import com.kingdee.abi.filesystem.manager.model.PersistentFileType;
import com.kingdee.abi.filesystem.manager.model.TempFileType;

public class FileFactory {
	public static Path getRoot() {
		return Paths.get(System.getProperty("abi.file.dir", Paths.get(System.getProperty("java.io.tmpdir"), "abi").toString()));
	}

	public static IFile newTempFile(TempFileType type) {
		return newFileUpdater(null, type, UUID.randomUUID().toString().replace("-", ""));
	}

	public static IFileVisitor newFileVisitor(AbstractFileType type, String name) {
		return newFileUpdater(null, type, name);
	}

	public static void clearFile(List<IFile> files) {
		for (IFile file : files) {
			file.delete();
		}
	}

	// no file is named by no name: such a visitor or updater finds none
	public static IFile newFileUpdater(UserContext userContext, AbstractFileType type, String name) {
		return new LocalTempFile(type.getFile(name == null ? UUID.randomUUID().toString() : name).toPath());
	}

	// a persistent file of no name gets a new one
	public static IFile newPersistentFile(UserContext userContext, String name, PersistentFileType type) {
		return newFileUpdater(userContext, type, name == null ? UUID.randomUUID().toString().replace("-", "") : name);
	}

	public static void copy(IFileVisitor source, IFile target, boolean overwrite) throws IOException {
		try (InputStream in = source.getInputStream()) {
			target.write(out -> ByteStreams.copy(in, out), overwrite);
		}
	}

	public static byte[] getFileContent(TempFileType type, String name) throws IOException {
		return Files.readAllBytes(type.getFile(name).toPath());
	}
}
