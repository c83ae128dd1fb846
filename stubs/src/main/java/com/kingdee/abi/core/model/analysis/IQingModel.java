// Stand-in for the engine's analysis model interface: here only its warning rules, each a JSON object by name.
package com.kingdee.abi.core.model.analysis;

import com.alibaba.fastjson.JSONObject;

public interface IQingModel {
	JSONObject getWarningRule(String name);
}
