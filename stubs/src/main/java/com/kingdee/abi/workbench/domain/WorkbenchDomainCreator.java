// Stand-in for the engine's creation of a registered workbench domain class for one request (user, DB, transaction).
package com.kingdee.abi.workbench.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;

class WorkbenchDomainCreator {
	static <T> T create(Class<? extends T> domainClass, UserContext userContext, IDBExecutor dbExecutor, ITransactionManagement tx) {
		if (domainClass == null) {
			return null;
		}
		try {
			return domainClass.getConstructor(UserContext.class, IDBExecutor.class, ITransactionManagement.class).newInstance(userContext, dbExecutor, tx);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
