// Stand-in for the engine's data extraction: a run checks that its source still exists, then hands the preparation to
// the module's handler registered for it: a bill request to the bill handler, a published item to the handler of its
// source type, a dashboard's reference to a published item to the reference handler of its source type (which names
// the data tag; carried data is copied, other data prepared as the published item), a timed push to the handler of its
// configured source; a subject's preparation ends with the caller's call-back. Where no handler takes it, the data
// then stands under the context's tag. A run that reports its progress to the client counts as one that goes on in the
// background; a synchronous run whose preparation failed throws its error.
package com.kingdee.abi.preparedata.task;

import java.io.IOException;
import java.sql.SQLException;

import com.kingdee.abi.common.cache.ThemeDataSource;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.framework.server.msgpublish.ServerChannelMessagePublisher;
import com.kingdee.abi.dashboard.model.ReferenceMap;
import com.kingdee.abi.dashboard.reference.AbstractPublishPrepareDataHandler;
import com.kingdee.abi.dashboard.reference.impl.RefPublishPrepareDataHandlerFactory;
import com.kingdee.abi.preparedata.cache.ProgressModel;
import com.kingdee.abi.preparedata.exception.PrepareDataException;
import com.kingdee.abi.preparedata.handler.AbstractPrepareDataHandler;
import com.kingdee.abi.preparedata.handler.PrepareDataHandlerFactory;
import com.kingdee.abi.preparedata.handler.dsbref.DsbRefPrepareDataContext;
import com.kingdee.abi.preparedata.handler.publish.IPublishDataPrepareHandler;
import com.kingdee.abi.preparedata.handler.publish.PublishPrepareDataContext;
import com.kingdee.abi.preparedata.handler.publish.PublishPrepareDataHandleFactory;
import com.kingdee.abi.preparedata.handler.timingpush.AbstractTimingPushPrepareDataHandler;
import com.kingdee.abi.preparedata.handler.timingpush.TimingPushPrepareDataContext;
import com.kingdee.abi.preparedata.preparedatacontext.AbstractPrepareDataContext;
import com.kingdee.abi.preparedata.preparedatacontext.SubjectPrepareDataContext;
import com.kingdee.abi.publish.dao.PublishInfoDao;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.util.PublishUtil;

public class DataExtractTask {
	private final AbstractPrepareDataContext context;

	public DataExtractTask(AbstractPrepareDataContext context) {
		this.context = context;
	}

	public ProgressModel call() throws AbstractException {
		ProgressModel progressModel;
		try {
			context.checkSource();
			progressModel = prepare();
		} catch (SQLException e) {
			throw new PrepareDataException(e);
		}
		if (progressModel == null) {
			progressModel = context.getProgressModel();
			progressModel.finish(null);
			if (context.isDealProgresss()) {
				ServerChannelMessagePublisher.publishToCurrentClient(progressModel.getChannel(), progressModel.toJson());
			}
		}
		if (!progressModel.isAsyncResult() && progressModel.getException() != null) {
			throw progressModel.getException();
		}
		return progressModel;
	}

	// the progress of the module's handler that took the preparation, null when none did
	private ProgressModel prepare() throws AbstractException, SQLException {
		FromType fromType = context.getFromType();
		if (fromType == FromType.bill) {
			AbstractPrepareDataHandler handler = PrepareDataHandlerFactory.newHandler(fromType, context);
			handler.createDataSource();
			return handler.getPrepareContext().getProgressModel();
		}
		if (fromType == FromType.dsbRef) {
			return prepareReference(((DsbRefPrepareDataContext) context).getReferenceMap());
		}
		if (fromType == FromType.publish) {
			PublishPO publishPO = new PublishInfoDao(context.getDBExecutor()).getPublishInfoByInfoId(((PublishPrepareDataContext) context).getPublishId());
			IPublishDataPrepareHandler handler = PublishPrepareDataHandleFactory.newHandler(publishPO.getPublishSourceType(), context);
			if (handler != null) {
				handler.createPublishDataSource(publishPO, ((PublishPrepareDataContext) context).isEditScene());
				return context.getProgressModel();
			}
		} else if (context instanceof TimingPushPrepareDataContext) {
			new AbstractTimingPushPrepareDataHandler((TimingPushPrepareDataContext) context) {
			}.createDataSource();
		} else if (context instanceof SubjectPrepareDataContext && ((SubjectPrepareDataContext) context).getCustomPrepareDataCallBack() != null) {
			SubjectPrepareDataContext subjectContext = (SubjectPrepareDataContext) context;
			subjectContext.getCustomPrepareDataCallBack().finishCustomTask(new ThemeDataSource(subjectContext.getThemeId()));
		}
		return null;
	}

	private ProgressModel prepareReference(ReferenceMap referenceMap) throws AbstractException, SQLException {
		if (!PublishUtil.isPublish(referenceMap.getRefToId())) {
			return null;
		}
		PublishPO publishPO = new PublishInfoDao(context.getDBExecutor()).getPublishInfoByInfoId(referenceMap.getRefToId());
		AbstractPublishPrepareDataHandler handler = RefPublishPrepareDataHandlerFactory.newHandler(publishPO.getPublishSourceType());
		if (handler == null) {
			return null;
		}
		handler.setUserContext(context.getUserContext());
		handler.setDBExecutor(context.getDBExecutor());
		handler.setTx(context.getTransManagement());
		String tag = handler.getPublishPrepareDataTag(context.getTag(), publishPO.getId(), publishPO.getTagId());
		if (tag == null) {
			return null;
		}
		if (!publishPO.isCarryData()) {
			return handler.preparePublishedData(tag, publishPO, context.isDealProgresss(), context.getTimeStamp());
		}
		try {
			handler.createPublishedCarryDataDataSource(tag, publishPO, referenceMap);
		} catch (IOException e) {
			throw new PrepareDataException(e);
		}
		ProgressModel progressModel = new ProgressModel(tag, false, null);
		progressModel.finish(null);
		return progressModel;
	}
}
