// Stand-in for the engine's choice of recall domain: the module's subjects (data source ABI) on every channel; the
// data centre's catalogue (DC) holds no data here and is refused.
package com.kingdee.abi.ai.recall.domain;

import com.kingdee.abi.ai.recall.enums.ChannelType;
import com.kingdee.abi.ai.recall.enums.DataSourceType;
import com.kingdee.abi.common.dao.IDBExecutor;

public class RecallDomainFactory {
	public static RecallDomain create(DataSourceType dataSourceType, ChannelType channelType, IDBExecutor dbExecutor) {
		if (dataSourceType != DataSourceType.ABI) {
			throw new UnsupportedOperationException("数据来源 " + dataSourceType + " 不支持召回");
		}
		return new ABIRecallDomain(dbExecutor);
	}
}
