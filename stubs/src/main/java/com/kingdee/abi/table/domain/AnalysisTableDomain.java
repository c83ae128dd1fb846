// Stand-in for the engine's analysis tables: the model is the resource's JSON content (see ResourceDomain).
package com.kingdee.abi.table.domain;

import java.sql.SQLException;

import com.alibaba.fastjson.JSON;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.data.model.designtime.analysis.AnalysisTableBox;
import com.kingdee.abi.resource.domain.ResourceDomain;
import com.kingdee.abi.resource.model.ResourcePO;

public class AnalysisTableDomain {
	private final IDBExecutor dbExecutor;

	private final UserContext userContext;

	public AnalysisTableDomain(IDBExecutor dbExecutor, ITransactionManagement tx, UserContext userContext) {
		this.dbExecutor = dbExecutor;
		this.userContext = userContext;
	}

	public AnalysisTableBox loadAnalysisModel(String tableId) throws AbstractIntegratedException, SQLException {
		ResourcePO resource = new ResourceDomain(userContext, dbExecutor).getById(tableId);
		return new AnalysisTableBox(resource.getId(), resource.getName(), JSON.parse(resource.getContent()));
	}
}
