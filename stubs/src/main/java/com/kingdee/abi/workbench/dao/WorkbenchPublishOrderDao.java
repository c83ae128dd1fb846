// Stand-in for the engine's store of the workbench's saved order, T_ABI_WORKBENCH_PUB_ORDER: items by path.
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
				item.setIndex(rs.getInt("FINDEX"));
				item.setHidden(rs.getBoolean("FHIDDEN"));
				items.put(rs.getString("FPATH"), item);
			}
			return items;
		});
	}
}
