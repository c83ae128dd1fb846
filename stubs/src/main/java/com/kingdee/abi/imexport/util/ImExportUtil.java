// Stand-in for the engine's import/export helper: bytes to a new export temporary file.
package com.kingdee.abi.imexport.util;

import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

import com.kingdee.abi.filesystem.manager.model.TempFileType;

public class ImExportUtil {
	public static String writeBytesToExportTempFile(byte[] bytes) throws IOException {
		String fileName = UUID.randomUUID().toString();
		Files.write(TempFileType.EXPORT.getFile(fileName).toPath(), bytes);
		return fileName;
	}
}
