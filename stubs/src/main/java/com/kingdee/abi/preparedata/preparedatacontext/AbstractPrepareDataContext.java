// Stand-in for the engine's context of a data extraction: who asks, on which database, under which data tag; each
// kind of context checks that its source still exists.
package com.kingdee.abi.preparedata.preparedatacontext;

import java.sql.SQLException;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.preparedata.task.FromType;

public abstract class AbstractPrepareDataContext {
	private UserContext userContext;

	private IDBExecutor dbExecutor;

	private ITransactionManagement tx;

	private String tag;

	private long timeStamp;

	private FromType fromType;

	private boolean dealProgresss;

	private boolean startBySchedule;

	public void setUserContext(UserContext userContext) {
		this.userContext = userContext;
	}

	public IDBExecutor getDBExecutor() {
		return dbExecutor;
	}

	public void setDBExecutor(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}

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

	public boolean isDealProgresss() {
		return dealProgresss;
	}

	public void setDealProgresss(boolean dealProgresss) {
		this.dealProgresss = dealProgresss;
	}

	public void setStartBySchedule(boolean startBySchedule) {
		this.startBySchedule = startBySchedule;
	}

	public abstract void checkSource() throws AbstractException, SQLException;
}
