// Stand-in for the engine's DAO of the workbenches' design models, T_ABI_WORKBENCH_MODEL (the model as JSON text).
package com.kingdee.abi.workbench.dao;

import java.sql.SQLException;

import com.alibaba.fastjson.JSON;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.workbench.model.WorkbenchModel;
import com.kingdee.abi.workbench.model.WorkbenchModelJsonDecoder;

public class WorkbenchModelDao {
	private final IDBExecutor dbExecutor;

	public WorkbenchModelDao(IDBExecutor dbExecutor, UserContext userContext) {
		this.dbExecutor = dbExecutor;
	}

	public WorkbenchModel loadModel(String workbenchId) throws AbstractIntegratedException, SQLException {
		String json = dbExecutor.query("SELECT FMODEL FROM T_ABI_WORKBENCH_MODEL WHERE FWORKBENCHID=?", new Object[] { workbenchId },
				rs -> rs.next() ? rs.getString("FMODEL") : null);
		return json == null ? null : WorkbenchModelJsonDecoder.decode(json);
	}

	public void saveModel(String workbenchId, WorkbenchModel model) throws AbstractIntegratedException, SQLException {
		deleteModel(workbenchId);
		dbExecutor.execute("INSERT INTO T_ABI_WORKBENCH_MODEL (FWORKBENCHID, FMODEL) VALUES (?, ?)", new Object[] { workbenchId, JSON.toJSONString(model) });
	}

	public void deleteModel(String workbenchId) throws AbstractIntegratedException, SQLException {
		dbExecutor.execute("DELETE FROM T_ABI_WORKBENCH_MODEL WHERE FWORKBENCHID=?", new Object[] { workbenchId });
	}
}
