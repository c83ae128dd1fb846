// Stand-in for the engine's permission label DAO: labels of a space and their targets.
package com.kingdee.abi.publish.dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.model.PermissionLabelTarget;

public class PubPermissionLabelDao {
	private final IDBExecutor dbExecutor;

	public PubPermissionLabelDao(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public String loadPermLabelIdByName(String name, String spaceId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FID FROM T_ABI_PUBLISH_PERM_LABEL WHERE FNAME = ? AND FSPACEID = ?", new Object[] { name, spaceId },
				rs -> rs.next() ? rs.getString(1) : null);
	}

	public List<PermissionLabelTarget> loadTargetsByLabelId(String labelId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FTARGETID, FTARGETTYPE FROM T_ABI_PUBLISH_PERM_TARGET WHERE FPERMLABELID = ?", new Object[] { labelId }, rs -> {
			List<PermissionLabelTarget> targets = new ArrayList<>();
			while (rs.next()) {
				PermissionLabelTarget target = new PermissionLabelTarget();
				target.setTargetId(rs.getString(1));
				target.setTargetType(rs.getInt(2));
				targets.add(target);
			}
			return targets;
		});
	}
}
