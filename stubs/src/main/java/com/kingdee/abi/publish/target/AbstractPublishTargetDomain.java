// Stand-in for the engine's base of a publish type's target domain: the request's context, transaction and DB executor.
package com.kingdee.abi.publish.target;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.schedule.IScheduleEngine;

public abstract class AbstractPublishTargetDomain extends AbstractDomain {
	protected UserContext userContext;

	protected ITransactionManagement tx;

	protected IDBExecutor dbExecutor;

	protected IScheduleEngine scheduleEngine;

	protected AbstractPublishTargetDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, IScheduleEngine scheduleEngine) {
		this.userContext = userContext;
		this.tx = tx;
		this.dbExecutor = dbExecutor;
		this.scheduleEngine = scheduleEngine;
	}
}
