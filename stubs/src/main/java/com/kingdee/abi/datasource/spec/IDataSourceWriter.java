// Stand-in for the engine's writer of extracted data: the metadata, then the rows, then finish and close.
package com.kingdee.abi.datasource.spec;

import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceException;
import com.kingdee.abi.datasource.meta.MetaInfo;

public interface IDataSourceWriter {
	void start(MetaInfo metaInfo);

	void writeData(Object[] row) throws AbstractDataSourceException, InterruptedException;

	void finishWriteData() throws DataSourcePersistenceException;

	void close(Exception e);
}
