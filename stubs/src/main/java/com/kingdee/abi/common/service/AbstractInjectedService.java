// Stand-in for the engine's base of the services it creates: they are handed the user context, DB executor,
// transaction manager and schedule engine through the injection interfaces.
package com.kingdee.abi.common.service;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBAccessable;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.schedule.IScheduleEngineable;

public abstract class AbstractInjectedService implements IUserContextable, IDBAccessable, IScheduleEngineable {
	protected UserContext userContext;

	protected IDBExecutor dbExecutor;

	protected ITransactionManagement tx;

	protected IScheduleEngine scheduleEngine;

	@Override
	public void setUserContext(UserContext userContext) {
		this.userContext = userContext;
	}

	@Override
	public void setDBExecutor(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	@Override
	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}

	@Override
	public void setScheduleEngine(IScheduleEngine scheduleEngine) {
		this.scheduleEngine = scheduleEngine;
	}
}
