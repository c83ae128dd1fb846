// Stand-in for the engine's base of the handlers that prepare the data of a published item that a dashboard refers
// to, one per source type of the publish: the handler names the data tag of the published item and creates the data
// source of carried data; the data of a published item is prepared by the handler of published items of its source
// type, on a context of the data tag made from the injected user context, DB executor and transaction manager.
package com.kingdee.abi.dashboard.reference;

import java.io.IOException;
import java.sql.SQLException;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.service.AbstractInjectedService;
import com.kingdee.abi.dashboard.model.ReferenceMap;
import com.kingdee.abi.data.exception.ModelParseException;
import com.kingdee.abi.preparedata.cache.ProgressModel;
import com.kingdee.abi.preparedata.exception.PrepareDataException;
import com.kingdee.abi.preparedata.exception.PublishedPrepareDataException;
import com.kingdee.abi.preparedata.handler.publish.PublishPrepareDataContext;
import com.kingdee.abi.preparedata.handler.publish.PublishPrepareDataHandleFactory;
import com.kingdee.abi.preparedata.task.FromType;
import com.kingdee.abi.publish.model.PublishPO;

public abstract class AbstractPublishPrepareDataHandler extends AbstractInjectedService {
	public abstract String getPublishPrepareDataTag(String tag, String publishId, String bizId) throws AbstractIntegratedException, SQLException;

	public abstract void createPublishedCarryDataDataSource(String tag, PublishPO publishPO, ReferenceMap referenceMap)
			throws PrepareDataException, ModelParseException, AbstractIntegratedException, SQLException, IOException;

	public ProgressModel preparePublishedData(String tag, PublishPO publishPO, boolean dealProgresss, long timeStamp) {
		PublishPrepareDataContext context = new PublishPrepareDataContext();
		context.setUserContext(userContext);
		context.setDBExecutor(dbExecutor);
		context.setTx(tx);
		context.setTag(tag);
		context.setTimeStamp(timeStamp);
		context.setFromType(FromType.publish);
		context.setDealProgresss(dealProgresss);
		context.setPublishId(publishPO.getId());
		PublishPrepareDataHandleFactory.newHandler(publishPO.getPublishSourceType(), context).createPublishDataSource(publishPO, false);
		return context.getProgressModel();
	}

	protected void createPublishedCarryDataDataBillSource(String tag, PublishPO publishPO, ReferenceMap referenceMap)
			throws PublishedPrepareDataException {
		AbstractException exception = preparePublishedData(tag, publishPO, false, 0L).getException();
		if (exception != null) {
			throw new PublishedPrepareDataException(exception);
		}
	}
}
