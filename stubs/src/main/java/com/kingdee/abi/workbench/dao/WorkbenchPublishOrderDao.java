// Stand-in for the engine's store of the workbench's saved order, T_ABI_WORKBENCH_PUB_ORDER: items by path; an order
// that was reset keeps the hidden flags but no index (such items sort after the indexed ones).
package com.kingdee.abi.workbench.dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.util.SqlUtil;
import com.kingdee.abi.workbench.model.WorkbenchPublishOrder.WorkbenchPublishOrderItem;

public class WorkbenchPublishOrderDao {
	private final IDBExecutor dbExecutor;

	public WorkbenchPublishOrderDao(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public Map<String, WorkbenchPublishOrderItem> loadWorkbenchPublishOrder(String userId, List<String> menuTypes) throws AbstractIntegratedException, SQLException {
		String sql = SqlUtil.appendInCondition("SELECT FPATH, FINDEX, FHIDDEN FROM T_ABI_WORKBENCH_PUB_ORDER WHERE FUSERID=? AND FMENUTYPE IN ", menuTypes.size());
		List<Object> params = new ArrayList<>();
		params.add(userId);
		params.addAll(menuTypes);
		return dbExecutor.query(sql, params.toArray(), rs -> {
			Map<String, WorkbenchPublishOrderItem> items = new HashMap<>();
			while (rs.next()) {
				WorkbenchPublishOrderItem item = new WorkbenchPublishOrderItem();
				item.setPath(rs.getString("FPATH"));
				item.setIndex(rs.getObject("FINDEX") == null ? Integer.MAX_VALUE : rs.getInt("FINDEX"));
				item.setHidden(rs.getBoolean("FHIDDEN"));
				items.put(item.getPath(), item);
			}
			return items;
		});
	}

	public void deleteWorkbenchPublishOrder(String userId, String menuType) throws AbstractIntegratedException, SQLException {
		dbExecutor.execute("DELETE FROM T_ABI_WORKBENCH_PUB_ORDER WHERE FUSERID=? AND FMENUTYPE=?", new Object[] { userId, menuType });
	}

	public void saveWorkbenchPublishOrder(String userId, String menuType, List<WorkbenchPublishOrderItem> items, boolean orderReset)
			throws AbstractIntegratedException, SQLException {
		if (items == null || items.isEmpty()) {
			return;
		}
		List<Object[]> params = new ArrayList<>(items.size());
		for (WorkbenchPublishOrderItem item : items) {
			params.add(new Object[] { userId, menuType, item.getPath(), orderReset ? null : item.getIndex(), item.isHidden() });
		}
		dbExecutor.executeBatch("INSERT INTO T_ABI_WORKBENCH_PUB_ORDER (FUSERID, FMENUTYPE, FPATH, FINDEX, FHIDDEN) VALUES (?, ?, ?, ?, ?)", params);
	}

	/**
	 * A card is hidden or shown alike in every grouping of the card library.
	 */
	public void updateWorkbenchPublishOrder(String userId, List<WorkbenchPublishOrderItem> items) throws AbstractIntegratedException, SQLException {
		if (items == null) {
			return;
		}
		for (WorkbenchPublishOrderItem item : items) {
			dbExecutor.execute("UPDATE T_ABI_WORKBENCH_PUB_ORDER SET FHIDDEN=? WHERE FUSERID=? AND FPATH=?", new Object[] { item.isHidden(), userId, item.getPath() });
		}
	}
}
