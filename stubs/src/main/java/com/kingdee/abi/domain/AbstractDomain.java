// Stand-in for the engine's domain base; a data-source creator makes the data source of one table.
package com.kingdee.abi.domain;

import com.kingdee.abi.common.context.UserContext;

public abstract class AbstractDomain {
	public interface IDataSourceCreator {
		String getTableId();

		UserContext getUserContext();
	}
}
