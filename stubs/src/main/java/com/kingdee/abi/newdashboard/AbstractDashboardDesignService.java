// Stand-in for the engine's dashboard design service base: loadDataSource resolves a widget's table
// through the subclass's creator.
package com.kingdee.abi.newdashboard;

import java.util.LinkedHashMap;
import java.util.Map;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.service.AbstractInjectedService;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

public abstract class AbstractDashboardDesignService extends AbstractInjectedService {
	protected UserContext getUserContext() {
		return userContext;
	}

	protected IDBExecutor getDBExecutor() {
		return dbExecutor;
	}

	protected abstract AbstractDomain.IDataSourceCreator createDataSourceCreatorByTableId(String tableId);

	public byte[] loadDataSource(Map<String, String> params) {
		AbstractDomain.IDataSourceCreator creator = createDataSourceCreatorByTableId(params.get("tableId"));
		Map<String, String> dataSource = new LinkedHashMap<>();
		dataSource.put("tableId", creator.getTableId());
		dataSource.put("userId", creator.getUserContext().getUserId());
		return ResponseUtil.output(new ResponseSuccessWrap(dataSource));
	}
}
