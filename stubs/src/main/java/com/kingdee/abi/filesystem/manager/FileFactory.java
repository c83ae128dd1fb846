// Stand-in for the engine's file system: files under one folder, the setting abi.file.dir; temporary files of a kind
// live in its folder under random names.
package com.kingdee.abi.filesystem.manager;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.api.IFileWriter;
import com.kingdee.abi.filesystem.manager.api.IWriteCall;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.filesystem.stream.ABIInputStream;
import com.kingdee.abi.filesystem.stream.ABIOutputStream;

public class FileFactory {
	public static Path getRoot() {
		return Paths.get(System.getProperty("abi.file.dir", Paths.get(System.getProperty("java.io.tmpdir"), "abi").toString()));
	}

	public static IFile newTempFile(TempFileType type) {
		return new LocalFile(type.getFile(UUID.randomUUID().toString().replace("-", "")).toPath());
	}

	public static byte[] getFileContent(TempFileType type, String name) throws IOException {
		return Files.readAllBytes(type.getFile(name).toPath());
	}

	private static class LocalFile implements IFile {
		private final Path path;

		LocalFile(Path path) {
			this.path = path;
		}

		@Override
		public String getName() {
			return path.getFileName().toString();
		}

		@Override
		public void write(IWriteCall writeCall, boolean overwrite) throws IOException {
			if (!overwrite && Files.exists(path)) {
				throw new IOException("file exists: " + getName());
			}
			try (OutputStream out = openOutputStream()) {
				writeCall.call(out);
			}
		}

		@Override
		public IFileWriter createWriter() throws IOException {
			ABIOutputStream out = openOutputStream();
			return new IFileWriter() {
				@Override
				public ABIOutputStream getOutputStream() {
					return out;
				}

				@Override
				public void close(Exception e) {
					try {
						out.close();
					} catch (IOException closeError) {
						throw new IllegalStateException(closeError);
					}
				}
			};
		}

		@Override
		public ABIInputStream getInputStream() throws IOException {
			return new ABIInputStream(Files.newInputStream(path));
		}

		@Override
		public void delete() {
			try {
				Files.deleteIfExists(path);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		private ABIOutputStream openOutputStream() throws IOException {
			Files.createDirectories(path.getParent());
			return new ABIOutputStream(Files.newOutputStream(path));
		}
	}
}
