// Stand-in for the engine's reader of a model sent as JSON: an analysis book (its content, the model's XML in Base64,
// and outside references), or any model class, field by field.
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

	public static <T> T decode(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz, Feature.SupportNonPublicField);
	}
}
