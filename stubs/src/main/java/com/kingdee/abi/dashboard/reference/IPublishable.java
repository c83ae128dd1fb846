// Stand-in for the engine's interface of reference handlers that follow a dashboard into its publications.
package com.kingdee.abi.dashboard.reference;

import java.sql.SQLException;

import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.core.exception.PersistentModelParseException;
import com.kingdee.abi.core.exception.PersistentModelTooModernException;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.dashboard.exception.DashboardException;
import com.kingdee.abi.dashboard.model.ReferenceMap;

public interface IPublishable {
	void savePublishReference(String dsbId, String publishId, ReferenceMap refMap, ModelBook modelBook)
			throws PersistentModelParseException, PersistentModelTooModernException, SQLException, AbstractIntegratedException;

	void deletePublishContent(String publishId) throws AbstractIntegratedException, SQLException;

	void updatePublishedRef(String publishId, ReferenceMap refMap) throws AbstractIntegratedException, SQLException, DashboardException;

	void deletePublishedRef(String publishId, String refUid, String refToId) throws AbstractIntegratedException, SQLException;
}
