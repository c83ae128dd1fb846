// Stand-in for the engine's dashboard designer: the designer's resource locks (the engine's resource locks, not
// reentrant), and the sync of an edited model into a dashboard: the model is written as JSON to the dashboard's file
// (kind DASHBOARD_MODEL, named after the dashboard), and each of its references is saved for the dashboard and for the
// publish (type 0) or timed push (type 1) it was edited from.
package com.kingdee.abi.dashboard.domain;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.lock.ResourceLockFactory;
import com.kingdee.abi.common.ref.model.RefTypeEnum;
import com.kingdee.abi.dashboard.model.DashboardModel;
import com.kingdee.abi.dashboard.model.ReferenceMap;
import com.kingdee.abi.dashboard.reference.AbstractRefHandler;
import com.kingdee.abi.dashboard.reference.IPublishable;
import com.kingdee.abi.dashboard.reference.ITimingPushable;
import com.kingdee.abi.dashboard.reference.impl.RefHandlerFactory;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.model.PersistentFileType;

public class DashboardDesignDomain {
	private final UserContext userContext;

	private final ITransactionManagement tx;

	private final IDBExecutor dbExecutor;

	public DashboardDesignDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor) {
		this.userContext = userContext;
		this.tx = tx;
		this.dbExecutor = dbExecutor;
	}

	public boolean tryAddResourceLock(String groupId, String resourceId) {
		return ResourceLockFactory.createLock(groupId, groupId, false).lock(resourceId).isSuccessed();
	}

	public void closeResourceLock(String groupId, String resourceId) {
		ResourceLockFactory.createLock(groupId, groupId, false).unlock(resourceId);
	}

	public void syncToDsbAndReferences(String spaceId, String dsbId, DashboardModel model, String sourceId, int sourceType)
			throws AbstractException, SQLException, IOException {
		FileFactory.newPersistentFile(userContext, dsbId + ".json", PersistentFileType.DASHBOARD_MODEL)
				.write(out -> out.write(model.getContent().getBytes(StandardCharsets.UTF_8)), true);
		for (ReferenceMap refMap : model.getReferences()) {
			AbstractRefHandler refHandler = RefHandlerFactory.getRefHandler(RefTypeEnum.fromPersistance(refMap.getRefType()));
			refHandler.setUserContext(userContext);
			refHandler.setTx(tx);
			refHandler.setDBExecutor(dbExecutor);
			refHandler.saveOrUpdateReference(dsbId, refMap);
			if (sourceType == 0) {
				((IPublishable) refHandler).updatePublishedRef(sourceId, refMap);
			} else {
				((ITimingPushable) refHandler).updateTimingPushReference(sourceId, sourceType, refMap);
			}
		}
	}
}
