// Stand-in for the engine's model reader: an analysis model from a temporary file, which must be XML, or from saved
// bytes, which must be JSON (its first page's model is kept).
package com.kingdee.abi.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.kingdee.abi.common.xml.XmlParsingException;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.core.exception.PersistentModelParseException;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.core.model.analysis.square.SquareModel;
import com.kingdee.abi.filesystem.manager.model.TempFileType;

public class ModelBookUtil {
	public static ModelBook fromFile(TempFileType fileType, String fileName) throws XmlParsingException, IOException {
		byte[] content = Files.readAllBytes(fileType.getFile(fileName).toPath());
		XmlUtil.loadRootElement(new ByteArrayInputStream(content));
		return new ModelBook(content);
	}

	public static ModelBook fromByte(byte[] content) throws PersistentModelParseException {
		try {
			JSONObject book = content == null ? null : JSON.parseObject(new String(content, StandardCharsets.UTF_8));
			if (book == null) {
				throw new PersistentModelParseException("empty model");
			}
			JSONArray pages = book.getJSONArray("pages");
			if (pages == null || pages.isEmpty()) {
				return new ModelBook(content);
			}
			String model = pages.getJSONObject(0).getString("model");
			return new ModelBook(content, model == null ? new SquareModel() : JSON.parseObject(model, SquareModel.class, Feature.SupportNonPublicField));
		} catch (JSONException e) {
			throw new PersistentModelParseException(e.getMessage());
		}
	}
}
