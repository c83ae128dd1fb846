// Stand-in for the engine's access to a data source's metadata and rows.
package com.kingdee.abi.datasource.spec;

import com.kingdee.abi.datasource.exception.AbstractDataSourceException;

public interface IDataSourceVisitor extends IMetaVisitor {
	long getRowCount() throws AbstractDataSourceException, InterruptedException;

	IDataIterator iterator() throws AbstractDataSourceException;
}
