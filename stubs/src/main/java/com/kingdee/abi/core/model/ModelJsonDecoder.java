// Stand-in for the engine's reader of a model sent as JSON: its content (the model's XML, Base64) and outside references.
package com.kingdee.abi.core.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.kingdee.abi.core.model.analysis.ModelBook;

public class ModelJsonDecoder {
	public static ModelBook decode(String json) {
		ModelBook book = JSON.parseObject(json, ModelBook.class, Feature.SupportNonPublicField);
		if (book == null || book.getContent() == null) {
			throw new IllegalArgumentException("no model in the request");
		}
		return book;
	}
}
