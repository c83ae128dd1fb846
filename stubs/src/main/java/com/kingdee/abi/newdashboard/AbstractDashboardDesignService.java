// Stand-in for the engine's dashboard design service base: loadDataSource resolves a widget's table
// through the subclass's creator.
package com.kingdee.abi.newdashboard;

import java.util.LinkedHashMap;
import java.util.Map;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBAccessable;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

public abstract class AbstractDashboardDesignService implements IUserContextable, IDBAccessable {
	private UserContext userContext;

	private IDBExecutor dbExecutor;

	@Override
	public void setUserContext(UserContext userContext) {
		this.userContext = userContext;
	}

	@Override
	public void setDBExecutor(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	@Override
	public void setTx(ITransactionManagement tx) {
	}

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
