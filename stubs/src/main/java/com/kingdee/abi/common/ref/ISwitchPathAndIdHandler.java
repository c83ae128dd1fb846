// Stand-in for the engine's interface of handlers that turn persisted reference paths into publish ids and back.
package com.kingdee.abi.common.ref;

import java.sql.SQLException;

import com.kingdee.abi.common.exception.AbstractIntegratedException;

public interface ISwitchPathAndIdHandler {
	void replacePersistentPathToId(String refPath, String refId, String userId) throws SQLException, AbstractIntegratedException;

	void replacePersistentIdToPath(String refPath, String refToId, String userId) throws SQLException, AbstractIntegratedException;
}
