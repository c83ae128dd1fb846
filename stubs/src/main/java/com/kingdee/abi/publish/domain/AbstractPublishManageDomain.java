// Stand-in for the engine's base of a publish type's manage domain: the request's context, transaction and DB executor.
package com.kingdee.abi.publish.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.schedule.IScheduleEngine;

public abstract class AbstractPublishManageDomain extends AbstractDomain {
	protected UserContext userContext;

	protected ITransactionManagement tx;

	protected IDBExecutor dbExecutor;

	protected IScheduleEngine scheduleEngine;

	protected AbstractPublishManageDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, IScheduleEngine scheduleEngine) {
		this.userContext = userContext;
		this.tx = tx;
		this.dbExecutor = dbExecutor;
		this.scheduleEngine = scheduleEngine;
	}
}
