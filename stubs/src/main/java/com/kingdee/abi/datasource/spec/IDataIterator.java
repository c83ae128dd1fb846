// Stand-in for the engine's row iterator of a data source: init chooses the fields and the row filters (the third
// argument, the engine's iteration options, is not used by the stand-in); each row maps field names to values.
package com.kingdee.abi.datasource.spec;

import java.util.Map;
import java.util.Set;

import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.datasource.meta.DSFieldKey;
import com.kingdee.abi.datasource.model.filter.IPushdownFilter;

public interface IDataIterator {
	void init(Set<DSFieldKey> fields, Set<IPushdownFilter> filters, Object options) throws AbstractDataSourceException, InterruptedException;

	boolean hasNextRow() throws AbstractDataSourceException, InterruptedException;

	Map<String, Object> nextRow() throws AbstractDataSourceException, InterruptedException;
}
