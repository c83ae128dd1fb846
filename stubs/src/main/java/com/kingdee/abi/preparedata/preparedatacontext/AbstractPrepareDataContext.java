// Stand-in for the engine's context of a data extraction: who asks, on which database, under which data tag; each
// kind of context checks that its source still exists. Its progress is made from the context when none is handed in:
// under the data tag, reported to the client on the channel of the request's time stamp when it deals progress.
package com.kingdee.abi.preparedata.preparedatacontext;

import java.sql.SQLException;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.preparedata.cache.ProgressModel;
import com.kingdee.abi.preparedata.task.FromType;
import com.kingdee.abi.schedule.IScheduleEngine;

public abstract class AbstractPrepareDataContext implements IPrepareDataContext {
	private UserContext userContext;

	private IDBExecutor dbExecutor;

	private ITransactionManagement tx;

	private IScheduleEngine scheduleEngine;

	private String tag;

	private long timeStamp;

	private FromType fromType;

	private boolean dealProgresss;

	private boolean startBySchedule;

	private boolean firstFromCache;

	private ProgressModel progressModel;

	@Override
	public UserContext getUserContext() {
		return userContext;
	}

	public void setUserContext(UserContext userContext) {
		this.userContext = userContext;
	}

	@Override
	public IDBExecutor getDBExecutor() {
		return dbExecutor;
	}

	public void setDBExecutor(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	@Override
	public ITransactionManagement getTransManagement() {
		return tx;
	}

	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}

	@Override
	public IScheduleEngine getScheduleEngine() {
		return scheduleEngine;
	}

	public void setScheduleEngine(IScheduleEngine scheduleEngine) {
		this.scheduleEngine = scheduleEngine;
	}

	@Override
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public FromType getFromType() {
		return fromType;
	}

	public void setFromType(FromType fromType) {
		this.fromType = fromType;
	}

	@Override
	public boolean isDealProgresss() {
		return dealProgresss;
	}

	public void setDealProgresss(boolean dealProgresss) {
		this.dealProgresss = dealProgresss;
	}

	@Override
	public boolean isStartBySchedule() {
		return startBySchedule;
	}

	public void setStartBySchedule(boolean startBySchedule) {
		this.startBySchedule = startBySchedule;
	}

	@Override
	public boolean isFirstFromCache() {
		return firstFromCache;
	}

	public void setFirstFromCache(boolean firstFromCache) {
		this.firstFromCache = firstFromCache;
	}

	@Override
	public ProgressModel getProgressModel() {
		if (progressModel == null) {
			progressModel = new ProgressModel(tag, dealProgresss, "ExtractData" + timeStamp);
		}
		return progressModel;
	}

	public void setProgressModel(ProgressModel progressModel) {
		this.progressModel = progressModel;
	}

	/**
	 * Checks that the source of the extraction still exists; a context whose source is handed in checks nothing.
	 */
	public void checkSource() throws AbstractException, SQLException {
	}
}
