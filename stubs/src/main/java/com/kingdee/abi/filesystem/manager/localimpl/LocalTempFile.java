// Stand-in for the engine's file on the local disk.
package com.kingdee.abi.filesystem.manager.localimpl;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.api.IFileWriter;
import com.kingdee.abi.filesystem.manager.api.IWriteCall;
import com.kingdee.abi.filesystem.stream.ABIInputStream;
import com.kingdee.abi.filesystem.stream.ABIOutputStream;

public class LocalTempFile implements IFile {
	private final Path path;

	public LocalTempFile(Path path) {
		this.path = path;
	}

	@Override
	public String getName() {
		return path.getFileName().toString();
	}

	@Override
	public boolean exists() {
		return Files.exists(path);
	}

	@Override
	public long getLength() {
		return path.toFile().length();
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
