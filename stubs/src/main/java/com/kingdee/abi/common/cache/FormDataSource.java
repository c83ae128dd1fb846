// Stand-in for the engine's data source of an embedded form ("@type":"form").
package com.kingdee.abi.common.cache;

import com.alibaba.fastjson.annotation.JSONType;

@JSONType(typeName = "form")
public class FormDataSource extends AbstractDataSource {
	private String bizTag;

	public String getBizTag() {
		return bizTag;
	}
}
