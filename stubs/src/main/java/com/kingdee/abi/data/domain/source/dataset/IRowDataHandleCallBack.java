// Stand-in for the engine's consumer of an entity's rows (values in the order of the selected properties); false
// asks for no more rows.
package com.kingdee.abi.data.domain.source.dataset;

import com.kingdee.abi.datasource.exception.AbstractDataSourceException;

public interface IRowDataHandleCallBack {
	boolean handle(Object[] row) throws AbstractDataSourceException, InterruptedException;
}
