// Stand-in for the engine's light-app data-center sync: the data center synced to the light app, if any
// (T_ABI_LAPP_DATACENTER).
package com.kingdee.abi.publish.target.lapp;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.publish.target.lapp.exception.LappException;

public class LappSyncDomain {
	private final IDBExecutor dbExecutor;

	public LappSyncDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public String getSyncedDatacenterUUID() throws AbstractException {
		try {
			return dbExecutor.query("SELECT FDATACENTERUUID FROM T_ABI_LAPP_DATACENTER", null, rs -> rs.next() ? rs.getString(1) : null);
		} catch (SQLException e) {
			throw new LappException(e.getMessage());
		}
	}

	public Map<String, Object> loadDatacenterInfoMap() throws AbstractException {
		String datacenterUUID = getSyncedDatacenterUUID();
		Map<String, Object> info = new HashMap<>();
		info.put("datacenterUUID", datacenterUUID);
		info.put("synced", datacenterUUID != null);
		return info;
	}
}
