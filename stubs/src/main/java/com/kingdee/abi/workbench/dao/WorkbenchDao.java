// Stand-in for the engine's workbench DAO: workbenches are rows of T_ABI_WORKBENCH (name, owner, thumbnail file).
package com.kingdee.abi.workbench.dao;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.util.SqlUtil;
import com.kingdee.abi.workbench.model.WorkbenchPO;
import com.kingdee.abi.workbench.model.WorkbenchVO;

public class WorkbenchDao {
	private final IDBExecutor dbExecutor;

	public WorkbenchDao(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public Integer getWorkbenchCountByUserId(String userId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT COUNT(1) FROM T_ABI_WORKBENCH WHERE FUSERID=?", new Object[] { userId }, rs -> rs.next() ? rs.getInt(1) : 0);
	}

	public String saveWorkbench(WorkbenchPO po) throws AbstractIntegratedException, SQLException {
		String id = dbExecutor.genUUID();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		dbExecutor.execute("INSERT INTO T_ABI_WORKBENCH (FID, FNAME, FUSERID, FCREATETIME, FUPDATETIME) VALUES (?, ?, ?, ?, ?)",
				new Object[] { id, po.getWorkbenchName(), po.getUserId(), now, now });
		return id;
	}

	public void updateWorkbench(WorkbenchPO po) throws AbstractIntegratedException, SQLException {
		dbExecutor.execute("UPDATE T_ABI_WORKBENCH SET FNAME=?, FUPDATETIME=? WHERE FID=?",
				new Object[] { po.getWorkbenchName(), new Timestamp(System.currentTimeMillis()), po.getWorkbenchId() });
	}

	public void deleteWorkbench(String userId, String workbenchId) throws AbstractIntegratedException, SQLException {
		dbExecutor.execute("DELETE FROM T_ABI_WORKBENCH WHERE FID=? AND FUSERID=?", new Object[] { workbenchId, userId });
	}

	public WorkbenchPO getWorkbenchByID(String workbenchId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FID, FNAME, FUSERID, FIMAGEPATH FROM T_ABI_WORKBENCH WHERE FID=?", new Object[] { workbenchId }, rs -> {
			if (!rs.next()) {
				return null;
			}
			WorkbenchPO po = new WorkbenchPO();
			po.setWorkbenchId(rs.getString("FID"));
			po.setWorkbenchName(rs.getString("FNAME"));
			po.setUserId(rs.getString("FUSERID"));
			po.setImagePath(rs.getString("FIMAGEPATH"));
			return po;
		});
	}

	public List<WorkbenchVO> listWorkbenchesByUserId(String userId) throws AbstractIntegratedException, SQLException {
		return listWorkbenches("FUSERID=?", new Object[] { userId });
	}

	public List<WorkbenchVO> listWorkbenchesByIDs(Set<String> workbenchIds) throws AbstractIntegratedException, SQLException {
		return listWorkbenches(SqlUtil.appendInCondition("FID IN ", workbenchIds.size()), workbenchIds.toArray());
	}

	private List<WorkbenchVO> listWorkbenches(String condition, Object[] params) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FID, FNAME, FIMAGEPATH FROM T_ABI_WORKBENCH WHERE " + condition + " ORDER BY FCREATETIME", params, rs -> {
			List<WorkbenchVO> list = new ArrayList<>();
			while (rs.next()) {
				WorkbenchVO vo = new WorkbenchVO();
				vo.setWorkbenchId(rs.getString("FID"));
				vo.setWorkbenchName(rs.getString("FNAME"));
				vo.setImagePath(rs.getString("FIMAGEPATH"));
				list.add(vo);
			}
			return list;
		});
	}

	public void updateWorkbenchImagePath(String workbenchId, String imagePath) throws AbstractIntegratedException, SQLException {
		dbExecutor.execute("UPDATE T_ABI_WORKBENCH SET FIMAGEPATH=? WHERE FID=?", new Object[] { imagePath, workbenchId });
	}

	public void deleteWorkbenchImagePath(String workbenchId) throws AbstractIntegratedException, SQLException {
		updateWorkbenchImagePath(workbenchId, null);
	}
}
