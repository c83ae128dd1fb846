// Stand-in for the engine's data-source creator factory: a creator bound to the table (or the data tag of an
// extraction) and the caller's context, whose visitors read the table's extracted data (the QS temp file named by the
// table id, or the file of the form's data source cached under that data tag).
package com.kingdee.abi.common.datasource;

import com.kingdee.abi.common.cache.AbstractDataSource;
import com.kingdee.abi.common.cache.FormDataSource;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.datasource.spec.IDataSourceVisitor;
import com.kingdee.abi.datasource.spec.IMetaVisitor;
import com.kingdee.abi.datasource.spec.qs.QSDataSourceVisitor;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.model.TempFileType;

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
			public IMetaVisitor createMetaVisitor() {
				return createDataSourceVisitor();
			}

			@Override
			public IDataSourceVisitor createDataSourceVisitor() {
				AbstractDataSource dataSource = SessionUtil.getCache(AbstractDataSource.getCacheKey(tableId), AbstractDataSource.class);
				return new QSDataSourceVisitor(dataSource instanceof FormDataSource ? ((FormDataSource) dataSource).getDataFile()
						: FileFactory.newFileVisitor(TempFileType.TEMP_QS, tableId));
			}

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
