// Stand-in for the engine's reader of a workbench model sent as JSON.
package com.kingdee.abi.workbench.model;

import com.alibaba.fastjson.JSON;

public class WorkbenchModelJsonDecoder {
	public static WorkbenchModel decode(String json) {
		WorkbenchModel model = JSON.parseObject(json, WorkbenchModel.class);
		if (model == null) {
			throw new IllegalArgumentException("no workbench model in the request");
		}
		return model;
	}
}
