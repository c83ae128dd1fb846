// Stand-in for the engine's subject permission check for AI use: the user is a member of the subject's space
// (see SubjectDomain), or the subject is granted to the user or one of his roles (see AiDataQueryConfigDomain).
package com.kingdee.abi.ai.harness.domain;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.kingdee.abi.ai.config.domain.AiDataQueryConfigDomain;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.util.IntegratedHelper;

public class SubjectPermissionCheckDomain {
	private final IDBExecutor dbExecutor;

	public SubjectPermissionCheckDomain(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public boolean hasPermission(String userId, String subjectId) {
		try {
			boolean member = dbExecutor.query("SELECT 1 FROM T_ABI_SUBJECT S JOIN T_ABI_SPACE_MEMBER M ON M.FSPACEID = S.FSPACEID"
					+ " WHERE S.FID = ? AND M.FUSERID = ?", new Object[] { subjectId, userId }, ResultSet::next);
			return member || AiDataQueryConfigDomain.getInstance(dbExecutor)
					.findAuthorizedSubjectIds(userId, IntegratedHelper.getUserRoleIds(userId)).contains(subjectId);
		} catch (AbstractIntegratedException | SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
