// Stand-in for the engine's base of path/id switch handlers: rewrites the kept references of one type from a path to
// a publish id or back.
package com.kingdee.abi.common.ref;

import java.sql.SQLException;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.common.ref.model.RefTypeEnum;
import com.kingdee.abi.dashboard.model.ReferenceMap;
import com.kingdee.abi.dashboard.reference.AbstractRefHandler;

public abstract class AbstractSwitchPathAndIdHandler implements ISwitchPathAndIdHandler {
	protected UserContext userContext;

	protected ITransactionManagement tx;

	protected IDBExecutor dbExecutor;

	public AbstractSwitchPathAndIdHandler(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor) {
		this.userContext = userContext;
		this.tx = tx;
		this.dbExecutor = dbExecutor;
	}

	protected void updateRefPathToId(RefTypeEnum refType, String refPath, String refId, String userId) throws SQLException, AbstractIntegratedException {
		replaceRefToId(refType, refPath, refId);
	}

	protected void updateRefIdToPath(RefTypeEnum refType, String refPath, String refToId, String userId) throws SQLException, AbstractIntegratedException {
		replaceRefToId(refType, refToId, refPath);
	}

	private static void replaceRefToId(RefTypeEnum refType, String from, String to) {
		for (ReferenceMap ref : AbstractRefHandler.getAllReferences()) {
			if (refType.toPersistance().equals(ref.getRefType()) && from.equals(ref.getRefToId())) {
				ref.setRefToId(to);
			}
		}
	}

	protected String getPublishHasDeleted() {
		return Messages.getMLS(userContext, "publishHasDeleted", "发布被删除", Messages.ProjectName.ABI_THEME);
	}
}
