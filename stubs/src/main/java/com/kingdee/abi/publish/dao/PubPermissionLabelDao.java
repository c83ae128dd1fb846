// Stand-in for the engine's permission label DAO: labels of a space and their targets (users and roles), and the
// scenes each label opens (T_ABI_PUBLISH_PERM_OPERATE).
package com.kingdee.abi.publish.dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.model.PermissionLabelTarget;
import com.kingdee.abi.publish.model.SceneType;

public class PubPermissionLabelDao {
	private final IDBExecutor dbExecutor;

	public PubPermissionLabelDao(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public String loadPermLabelIdByName(String name, String spaceId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FID FROM T_ABI_PUBLISH_PERM_LABEL WHERE FNAME = ? AND FSPACEID = ?", new Object[] { name, spaceId },
				rs -> rs.next() ? rs.getString(1) : null);
	}

	/**
	 * Whether the label opens the scene and names the user or one of the roles.
	 */
	public boolean checkPermission(SceneType sceneType, String userId, Set<String> roleIds, String labelId) throws AbstractIntegratedException, SQLException {
		if (sceneType == null) {
			return false;
		}
		List<Object> params = new ArrayList<>(Arrays.asList(labelId, sceneType.name(), userId));
		params.addAll(roleIds);
		String roleCondition = roleIds.isEmpty() ? "" : " OR (T.FTARGETTYPE = 1 AND T.FTARGETID IN (" + String.join(",", Collections.nCopies(roleIds.size(), "?")) + "))";
		return dbExecutor.query("SELECT 1 FROM T_ABI_PUBLISH_PERM_TARGET T JOIN T_ABI_PUBLISH_PERM_OPERATE O ON O.FPERMLABELID = T.FPERMLABELID"
				+ " WHERE T.FPERMLABELID = ? AND O.FSCENETYPE = ? AND ((T.FTARGETTYPE = 0 AND T.FTARGETID = ?)" + roleCondition + ")", params.toArray(),
				rs -> rs.next());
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
