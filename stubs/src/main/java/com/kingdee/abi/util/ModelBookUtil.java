// Stand-in for the engine's model reader: an analysis model from a temporary file, which must be XML.
package com.kingdee.abi.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;

import com.kingdee.abi.common.xml.XmlParsingException;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.filesystem.manager.model.TempFileType;

public class ModelBookUtil {
	public static ModelBook fromFile(TempFileType fileType, String fileName) throws XmlParsingException, IOException {
		byte[] content = Files.readAllBytes(fileType.getFile(fileName).toPath());
		XmlUtil.loadRootElement(new ByteArrayInputStream(content));
		return new ModelBook(content);
	}
}
