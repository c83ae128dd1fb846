// Stand-in for the engine's map domain: finds a map of T_ABI_MAP by group, name and name-space code.
package com.kingdee.abi.map.domain;

import java.sql.SQLException;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.map.imexport.model.ExportMapModel;

public class MapManageDomain {
	private IDBExecutor dbExecutor;

	public void setDBExecutor(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public void setUserContext(UserContext userContext) {
	}

	public ExportMapModel loadMapByNameAndGroupName(String groupName, String mapName, String nameSpaceCode) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FID FROM T_ABI_MAP WHERE FGROUPNAME=? AND FNAME=? AND FNAMESPACE=?",
				new Object[] { groupName, mapName, nameSpaceCode }, rs -> {
					if (!rs.next()) {
						return null;
					}
					ExportMapModel map = new ExportMapModel();
					map.setMapId(rs.getString("FID"));
					return map;
				});
	}
}
