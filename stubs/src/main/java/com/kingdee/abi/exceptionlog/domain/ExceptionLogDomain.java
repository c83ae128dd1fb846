// Stand-in for the engine's exception log domain: writes T_ABI_EXCEPTION_LOG.
package com.kingdee.abi.exceptionlog.domain;

import java.sql.SQLException;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.exceptionlog.model.ExceptionLog;

public class ExceptionLogDomain {
	private final IDBExecutor dbExecutor;

	public ExceptionLogDomain(ITransactionManagement tx, IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public void insert(ExceptionLog exceptionLog) throws AbstractIntegratedException, SQLException {
		dbExecutor.execute("INSERT INTO T_ABI_EXCEPTION_LOG (FID, FBIZID, FBIZTYPE, FERRORCODE, FERRORMSG) VALUES (?, ?, ?, ?, ?)",
				new Object[] { dbExecutor.genUUID(), exceptionLog.getBizId(), exceptionLog.getBizTypeEnum().name(), exceptionLog.getErrorCode(),
						exceptionLog.getErrorMessage() });
	}
}
