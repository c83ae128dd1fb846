// Stand-in for the engine's statistics domain base: holds the user context, DB executor and transaction manager.
package com.kingdee.abi.behavior.stat.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;

public abstract class AbstractStatisticsDomain implements IStatisticsDomain {
	protected UserContext userContext;

	protected IDBExecutor dbExecutor;

	protected ITransactionManagement tx;

	protected AbstractStatisticsDomain(UserContext userContext, IDBExecutor dbExecutor, ITransactionManagement tx) {
		this.userContext = userContext;
		this.dbExecutor = dbExecutor;
		this.tx = tx;
	}
}
