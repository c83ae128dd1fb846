// Stand-in for the engine's context of a data preparation: who asks, on which database, under which data tag, how the
// progress is reported and where the preparation started.
package com.kingdee.abi.preparedata.preparedatacontext;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.preparedata.cache.ProgressModel;
import com.kingdee.abi.schedule.IScheduleEngine;

public interface IPrepareDataContext {
	UserContext getUserContext();

	IDBExecutor getDBExecutor();

	ITransactionManagement getTransManagement();

	IScheduleEngine getScheduleEngine();

	String getTag();

	boolean isDealProgresss();

	boolean isStartBySchedule();

	boolean isFirstFromCache();

	ProgressModel getProgressModel();
}
