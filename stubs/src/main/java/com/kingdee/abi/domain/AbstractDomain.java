// Stand-in for the engine's domain base. A data-source creator makes the visitors of one data source; one made for a
// table also tells the table and the caller's context (a creator over files tells neither). A data-cache supporter
// caches data sources and exhibition tables.
package com.kingdee.abi.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.spec.IDataSourceVisitor;
import com.kingdee.abi.datasource.spec.IMetaVisitor;

public abstract class AbstractDomain {
	public interface IDataSourceCreator {
		IMetaVisitor createMetaVisitor() throws AbstractDataSourceException;

		IDataSourceVisitor createDataSourceVisitor() throws AbstractDataSourceException;

		default String getTableId() {
			return null;
		}

		default UserContext getUserContext() {
			return null;
		}
	}

	public interface IDataCacheSupporter {
		IDataSourceVisitor createCachedDataSourceVisitor(String key) throws AbstractDataSourceException;

		PostExecuteDomain.AbstractExhibitionCacheWriter createExhibitionCacheWriter(UserContext userContext);

		PostExecuteDomain.AbstractExhibitionCacheReader createExhibitionCacheReader();
	}
}
