// Stand-in for the engine's data-source creator factory: a creator bound to the table and the caller's context.
package com.kingdee.abi.common.datasource;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.domain.AbstractDomain;

public class DataSourceCreatorFactory {
	public static AbstractDomain.IDataSourceCreator getDataSourceCreator(UserContext userContext, IDBExecutor dbExecutor, String tableId) {
		if (dbExecutor == null) {
			throw new IllegalStateException("no DB executor");
		}
		return getDataSourceCreator(userContext, tableId);
	}

	public static AbstractDomain.IDataSourceCreator getDataSourceCreator(UserContext userContext, String tableId) {
		return new AbstractDomain.IDataSourceCreator() {
			@Override
			public String getTableId() {
				return tableId;
			}

			@Override
			public UserContext getUserContext() {
				return userContext;
			}
		};
	}
}
