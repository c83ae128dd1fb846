// Stand-in for the engine's access to a data source's metadata.
package com.kingdee.abi.datasource.spec;

import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.meta.MetaInfo;

public interface IMetaVisitor {
	MetaInfo getMetaInfo() throws AbstractDataSourceException;
}
