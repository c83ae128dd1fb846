// Stand-in for the engine's thumbnail given as JSON: {"fileName": an uploaded image}.
package com.kingdee.abi.publish.thumbnail.model;

import com.alibaba.fastjson.JSON;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.api.IFileVisitor;
import com.kingdee.abi.filesystem.manager.model.TempFileType;

public class ThumbnailUrlModel {
	private final String fileName;

	private ThumbnailUrlModel(String fileName) {
		this.fileName = fileName;
	}

	public static ThumbnailUrlModel fromJsonObject(String json) {
		return new ThumbnailUrlModel(JSON.parseObject(json).getString("fileName"));
	}

	public IFileVisitor getImageIFile() {
		return FileFactory.newFileVisitor(TempFileType.UPLOAD, fileName);
	}
}
