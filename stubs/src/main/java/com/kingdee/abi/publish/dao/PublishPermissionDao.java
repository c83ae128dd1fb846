// Stand-in for the engine's DAO of publish viewers (T_ABI_PERMPUBLISH); a publish handed to the light app has its
// analysis there (T_ABI_LAPP_ANALYSIS).
package com.kingdee.abi.publish.dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.model.PermissionInfo;

public class PublishPermissionDao {
	private final IDBExecutor dbExecutor;

	public PublishPermissionDao(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public List<PermissionInfo> loadPublishPermissionInfo(String publishId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FTYPE, FVIEWERID FROM T_ABI_PERMPUBLISH WHERE FPUBLISHID = ?", new Object[] { publishId }, rs -> {
			List<PermissionInfo> infos = new ArrayList<>();
			while (rs.next()) {
				PermissionInfo info = new PermissionInfo();
				info.setType(rs.getInt(1));
				info.setViewerId(rs.getString(2));
				infos.add(info);
			}
			return infos;
		});
	}

	public boolean isLappPush(String publishId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT 1 FROM T_ABI_LAPP_ANALYSIS WHERE FPUBLISHID = ?", new Object[] { publishId }, rs -> rs.next());
	}
}
