// Stand-in for the engine's DAO of the users' pinned tabs, T_ABI_WORKBENCH_PINTAB, in the order of the bar.
package com.kingdee.abi.workbench.dao;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.workbench.model.PinTabBarItemPO;
import com.kingdee.abi.workbench.model.SourceEnum;

public class PinTabBarItemDao {
	private final IDBExecutor dbExecutor;

	public PinTabBarItemDao(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public List<PinTabBarItemPO> loadPinTableBarItems(String userId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FID, FREFID, FSOURCETYPE, FPATHTYPE, FITEMORDER FROM T_ABI_WORKBENCH_PINTAB WHERE FUSERID=? ORDER BY FITEMORDER",
				new Object[] { userId }, rs -> {
					List<PinTabBarItemPO> items = new ArrayList<>();
					while (rs.next()) {
						PinTabBarItemPO po = new PinTabBarItemPO();
						po.setId(rs.getString("FID"));
						po.setRefId(rs.getString("FREFID"));
						po.setSourceEnum(SourceEnum.valueOf(rs.getString("FSOURCETYPE")));
						po.setPathType(rs.getInt("FPATHTYPE"));
						po.setItemOrder(rs.getInt("FITEMORDER"));
						po.setUserId(userId);
						items.add(po);
					}
					return items;
				});
	}

	public void savePinTableBarItems(List<PinTabBarItemPO> items) throws AbstractIntegratedException, SQLException {
		List<Object[]> params = new ArrayList<>(items.size());
		for (PinTabBarItemPO po : items) {
			params.add(new Object[] { po.getId(), po.getUserId(), po.getRefId(), po.getSourceEnum().name(), po.getPathType(), po.getItemOrder(),
					new Timestamp(po.getCreateTime().getTime()) });
		}
		dbExecutor.executeBatch("INSERT INTO T_ABI_WORKBENCH_PINTAB (FID, FUSERID, FREFID, FSOURCETYPE, FPATHTYPE, FITEMORDER, FCREATETIME)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?)", params);
	}

	public void deletePinTableBarItems(String userId) throws AbstractIntegratedException, SQLException {
		dbExecutor.execute("DELETE FROM T_ABI_WORKBENCH_PINTAB WHERE FUSERID=?", new Object[] { userId });
	}

	public void deletePinTableBarItem(String userId, String refId) throws AbstractIntegratedException, SQLException {
		dbExecutor.execute("DELETE FROM T_ABI_WORKBENCH_PINTAB WHERE FUSERID=? AND FREFID=?", new Object[] { userId, refId });
	}
}
