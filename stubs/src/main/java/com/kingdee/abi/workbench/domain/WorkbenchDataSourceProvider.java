// Stand-in for the engine's holder of the workbench data source class that the module registers; creates one for a
// request.
package com.kingdee.abi.workbench.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;

public class WorkbenchDataSourceProvider {
	private static volatile Class<? extends IWorkbenchDataSource> dataSourceClass;

	public static void register(Class<? extends IWorkbenchDataSource> clazz) {
		dataSourceClass = clazz;
	}

	public static IWorkbenchDataSource getWorkbenchDataSource(UserContext userContext, IDBExecutor dbExecutor, ITransactionManagement tx) {
		if (dataSourceClass == null) {
			throw new IllegalStateException("no workbench data source is registered");
		}
		return WorkbenchDomainCreator.create(dataSourceClass, userContext, dbExecutor, tx);
	}
}
