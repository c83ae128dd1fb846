// Stand-in for the engine's map DAO: maps live in T_ABI_MAP, with their group's name and name-space code.
package com.kingdee.abi.map.dao;

import java.sql.SQLException;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.map.model.MapVO;

public class MapManageDao {
	private IDBExecutor dbExecutor;

	public void setDBExecutor(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public MapVO loadMapWithGroupName(String mapId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FNAME, FGROUPNAME, FNAMESPACE FROM T_ABI_MAP WHERE FID=?", new Object[] { mapId }, rs -> {
			if (!rs.next()) {
				return null;
			}
			MapVO map = new MapVO();
			map.setMapName(rs.getString("FNAME"));
			map.setMapGroupName(rs.getString("FGROUPNAME"));
			map.setNameSpace(rs.getString("FNAMESPACE"));
			return map;
		});
	}
}
