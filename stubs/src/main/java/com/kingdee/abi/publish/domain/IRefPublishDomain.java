// Stand-in for the engine's interface of a manage domain whose publishes lie in paths: the display path of a
// publish, and the clean-up of a deleted space (nothing to clean for types without groups).
package com.kingdee.abi.publish.domain;

import java.sql.SQLException;
import java.util.Map;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

public interface IRefPublishDomain {
	String REF_PUBLISH_FULL_PATH_KEY = "REF_PUBLISH_FULL_PATH_KEY";

	Map<String, String> loadFullPath(String pathCode, String publishId) throws SQLException, AbstractException;

	default void deleteGroupBySpaceId(String spaceId) throws AbstractIntegratedException, SQLException {
	}
}
