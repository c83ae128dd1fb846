/*
 * Gets the data source for thumbnail execution by first running a data-extract task on the current
 * thread, then asking the data source factory for the creator for the same user and tag. The
 * extract context is built from the domain's user context, executor and transaction, and is marked
 * as a schedule-started publish run for the given publish id.
 */
package kd.bos.mservice.abi.publish.thumbnail;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.datasource.DataSourceCreatorFactory;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.preparedata.handler.publish.PublishPrepareDataContext;
import com.kingdee.abi.preparedata.task.DataExtractTask;
import com.kingdee.abi.preparedata.task.FromType;
import com.kingdee.abi.publish.thumbnail.domain.AbstractThumbnailForExcuteDomain;
import com.kingdee.abi.schedule.IScheduleEngine;

public class ThumbnailDomainForExcuteDomain extends AbstractThumbnailForExcuteDomain {
	
	public ThumbnailDomainForExcuteDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, IScheduleEngine scheduleEngine) {
		super(userContext, tx, dbExecutor, scheduleEngine);
	}
	
	@Override
	protected AbstractDomain.IDataSourceCreator getDataSource(String tag, String publishId) throws AbstractException {
		PublishPrepareDataContext context = new PublishPrepareDataContext();
		context.setUserContext(userContext);
		context.setDBExecutor(dbExecutor);
		context.setTx(tx);
		context.setTag(tag);
		// The timestamp is taken fresh on every call, so each extraction gets its own time value.
		context.setTimeStamp(System.currentTimeMillis());
        context.setFromType(FromType.publish);
        // Progress reporting is turned off and the run is flagged as started by the schedule;
        // these flags reach the extract task only through this context.
        context.setDealProgresss(false);
        context.setStartBySchedule(true);
        context.setPublishId(publishId);
		DataExtractTask task = new DataExtractTask(context);
        // The task's return value is ignored, and anything it throws leaves this method before the
        // factory lookup below.
        task.call();
        return DataSourceCreatorFactory.getDataSourceCreator(this.userContext, tag);
	}
}
