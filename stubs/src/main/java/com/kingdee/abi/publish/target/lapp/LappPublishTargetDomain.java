// Stand-in for the engine's light-app publish target domain, registered by the module under the light-app type.
package com.kingdee.abi.publish.target.lapp;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.publish.target.AbstractPublishTargetDomain;
import com.kingdee.abi.schedule.IScheduleEngine;

public class LappPublishTargetDomain extends AbstractPublishTargetDomain {
	public LappPublishTargetDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, IScheduleEngine scheduleEngine) {
		super(userContext, tx, dbExecutor, scheduleEngine);
	}
}
