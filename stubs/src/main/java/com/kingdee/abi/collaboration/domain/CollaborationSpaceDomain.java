// Stand-in for the engine's collaboration spaces: the current user may work in a space he is a member of
// (T_ABI_SPACE_MEMBER) or created (0); otherwise 1, and 2 for a space that does not exist. A space is read by its id.
package com.kingdee.abi.collaboration.domain;

import java.sql.SQLException;

import com.kingdee.abi.collaboration.model.CollaborationSpacePO;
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

	public CollaborationSpacePO queryCollaborationSpace(String spaceId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FNAME, FCREATORID, FSPACETYPE FROM T_ABI_COLLABORATION_SPACE WHERE FID = ?", new Object[] { spaceId },
				rs -> rs.next() ? new CollaborationSpacePO(rs.getString(1), rs.getString(2), rs.getInt(3)) : null);
	}

	public int checkSpacePermission(String spaceId) throws AbstractIntegratedException, SQLException {
		String userId = userContext.getUserId();
		return dbExecutor.query("SELECT S.FCREATORID, (SELECT COUNT(*) FROM T_ABI_SPACE_MEMBER M WHERE M.FSPACEID = S.FID AND M.FUSERID = ?) FMEMBER"
				+ " FROM T_ABI_COLLABORATION_SPACE S WHERE S.FID = ?", new Object[] { userId, spaceId },
				rs -> !rs.next() ? 2 : userId.equals(rs.getString("FCREATORID")) || rs.getInt("FMEMBER") > 0 ? 0 : 1);
	}
}
