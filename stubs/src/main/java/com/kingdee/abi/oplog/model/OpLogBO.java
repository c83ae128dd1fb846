// Stand-in for the engine's operation-log entry: the action and its text, filled with the parameters.
package com.kingdee.abi.oplog.model;

import java.util.List;

import com.kingdee.abi.common.i18n.model.MultiLangEnumBridge;

public class OpLogBO {
	private final OpLogActionType actionType;

	private final String description;

	public OpLogBO(OpLogActionType actionType, MultiLangEnumBridge opDesc, List<String> params) {
		this.actionType = actionType;
		this.description = String.format(opDesc.getMLS(), params.toArray());
	}

	public OpLogActionType getActionType() {
		return actionType;
	}

	public String getDescription() {
		return description;
	}
}
