// Stand-in for the engine's interface of reference handlers that follow a dashboard into timed pushes.
package com.kingdee.abi.dashboard.reference;

import java.sql.SQLException;

import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.core.exception.PersistentModelParseException;
import com.kingdee.abi.core.exception.PersistentModelTooModernException;
import com.kingdee.abi.dashboard.model.ReferenceMap;

public interface ITimingPushable {
	void saveTimingPushReference(String dashboardUniqueId, String sourceId, int sourceType, ReferenceMap refItem)
			throws AbstractIntegratedException, SQLException, PersistentModelParseException, PersistentModelTooModernException;

	void updateTimingPushReference(String sourceId, int sourceType, ReferenceMap refItem)
			throws AbstractIntegratedException, SQLException, com.kingdee.abi.dashboard.exception.PersistentModelParseException;

	void deleteTimingPushReference(String sourceId, ReferenceMap refMap, int sourceType) throws AbstractIntegratedException, SQLException;
}
