// Stand-in for the engine's handler of a workbench's references to dashboard publishes: kept as the analysis
// publishes' references are.
package com.kingdee.abi.workbench.reference.refhandler;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.workbench.model.RefTypeEnum;

public class DsbRefHandler extends QingRefHandler {
	public DsbRefHandler(UserContext userContext, IDBExecutor dbExecutor, ITransactionManagement tx, RefTypeEnum refType) {
		super(userContext, dbExecutor, tx, refType);
	}
}
