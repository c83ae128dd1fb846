// Stand-in for the engine's collaboration spaces: the current user may work in a space he is a member of
// (T_ABI_SPACE_MEMBER) or created (0); otherwise 1, and 2 for a space that does not exist.
package com.kingdee.abi.collaboration.domain;

import java.sql.SQLException;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

public class CollaborationSpaceDomain {
	private final IDBExecutor dbExecutor;

	private final UserContext userContext;

	public CollaborationSpaceDomain(ITransactionManagement tx, IDBExecutor dbExecutor, UserContext userContext) {
		this.dbExecutor = dbExecutor;
		this.userContext = userContext;
	}

	public int checkSpacePermission(String spaceId) throws AbstractIntegratedException, SQLException {
		String userId = userContext.getUserId();
		return dbExecutor.query("SELECT S.FCREATORID, (SELECT COUNT(*) FROM T_ABI_SPACE_MEMBER M WHERE M.FSPACEID = S.FID AND M.FUSERID = ?) FMEMBER"
				+ " FROM T_ABI_COLLABORATION_SPACE S WHERE S.FID = ?", new Object[] { userId, spaceId },
				rs -> !rs.next() ? 2 : userId.equals(rs.getString("FCREATORID")) || rs.getInt("FMEMBER") > 0 ? 0 : 1);
	}
}
