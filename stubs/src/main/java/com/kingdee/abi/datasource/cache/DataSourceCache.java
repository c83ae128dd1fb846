// Stand-in for the engine's cache of extracted data: the QS file kept under the cache key.
package com.kingdee.abi.datasource.cache;

import com.kingdee.abi.datasource.spec.IDataSourceVisitor;
import com.kingdee.abi.datasource.spec.qs.QSDataSourceVisitor;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.model.TempFileType;

public class DataSourceCache {
	private final String key;

	public DataSourceCache(String key) {
		this.key = key;
	}

	public IDataSourceVisitor createVisitor() {
		return new QSDataSourceVisitor(FileFactory.newFileVisitor(TempFileType.TEMP_QS, key));
	}
}
