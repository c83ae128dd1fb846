// Stand-in for the engine's DAO of the users' default workbenches, T_ABI_WORKBENCH_DEFAULT (one a user).
package com.kingdee.abi.workbench.dao;

import java.sql.SQLException;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.workbench.model.WorkbenchDefaultPO;

public class WorkbenchDefaultDao {
	private final IDBExecutor dbExecutor;

	public WorkbenchDefaultDao(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public WorkbenchDefaultPO getDefaultWorkbench(String userId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FWORKBENCHID FROM T_ABI_WORKBENCH_DEFAULT WHERE FUSERID=?", new Object[] { userId }, rs -> {
			if (!rs.next()) {
				return null;
			}
			WorkbenchDefaultPO po = new WorkbenchDefaultPO();
			po.setUserID(userId);
			po.setWorkbenchId(rs.getString("FWORKBENCHID"));
			return po;
		});
	}

	public void saveDefaultWorkbench(WorkbenchDefaultPO po) throws AbstractIntegratedException, SQLException {
		dbExecutor.execute("INSERT INTO T_ABI_WORKBENCH_DEFAULT (FUSERID, FWORKBENCHID) VALUES (?, ?)", new Object[] { po.getUserID(), po.getWorkbenchId() });
	}

	public void updateDefaultWorkbench(WorkbenchDefaultPO po) throws AbstractIntegratedException, SQLException {
		dbExecutor.execute("UPDATE T_ABI_WORKBENCH_DEFAULT SET FWORKBENCHID=? WHERE FUSERID=?", new Object[] { po.getWorkbenchId(), po.getUserID() });
	}

	public void deleteDefaultWorkbench(String userId, String workbenchId) throws AbstractIntegratedException, SQLException {
		dbExecutor.execute("DELETE FROM T_ABI_WORKBENCH_DEFAULT WHERE FUSERID=? AND FWORKBENCHID=?", new Object[] { userId, workbenchId });
	}
}
