// Stand-in for the engine's base of a domain that finds pinned tabs of one directory as they are now.
package com.kingdee.abi.workbench.domain;

import java.sql.SQLException;
import java.util.List;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.workbench.model.AbstractPinTab;

public abstract class AbstractPinTabDomain {
	protected UserContext userContext;

	protected IDBExecutor dbExecutor;

	protected ITransactionManagement tx;

	protected AbstractPinTabDomain(UserContext userContext, IDBExecutor dbExecutor, ITransactionManagement tx) {
		this.userContext = userContext;
		this.dbExecutor = dbExecutor;
		this.tx = tx;
	}

	public abstract List<AbstractPinTab> loadPinTabs(List<String> ids) throws AbstractException, SQLException;
}
