// Stand-in for the engine's source-table fix for data modelling: marks the model with the user whose context fixed it.
package com.kingdee.abi.table.domain.process;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.model.designtime.SourceTableBox;

public class SourceTableFixProcessor {
	public static void fixForDataModeling(UserContext userContext, SourceTableBox box) {
		box.setModelUserId(userContext.getUserId());
	}
}
