// Stand-in for the engine's interface of reference handlers that prepare the data of their references.
package com.kingdee.abi.dashboard.reference;

import java.sql.SQLException;

import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.preparedata.cache.ProgressModel;
import com.kingdee.abi.preparedata.handler.AbstractPrepareDataHandler;
import com.kingdee.abi.preparedata.preparedatacontext.IPrepareDataContext;

public interface IPrepareDataable {
	String getPrepareDataTag(String tag, String refToId) throws AbstractIntegratedException, SQLException;

	IPrepareDataContext getDataPrepareContext(String tag, String refToId, boolean isStartBySchedule, boolean isFirstFromCache, ProgressModel progressModel);

	AbstractPrepareDataHandler getDataPrepareHandler(IPrepareDataContext prepareDataContext);
}
