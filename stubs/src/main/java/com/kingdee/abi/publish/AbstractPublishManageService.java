// Stand-in for the engine's publish service base: takes the request's user context, transaction manager and DB
// executor; each publish type's service gives its manage domain. No schedule engine is handed in.
package com.kingdee.abi.publish;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBAccessable;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.publish.domain.AbstractPublishManageDomain;
import com.kingdee.abi.schedule.IScheduleEngine;

public abstract class AbstractPublishManageService implements IUserContextable, IDBAccessable {
	protected UserContext userContext;

	protected ITransactionManagement tx;

	protected IDBExecutor dbExecutor;

	protected IScheduleEngine scheduleEngine;

	@Override
	public void setUserContext(UserContext userContext) {
		this.userContext = userContext;
	}

	@Override
	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}

	@Override
	public void setDBExecutor(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	protected abstract AbstractPublishManageDomain getPublishManageDomain();
}
