// Stand-in for the engine's common call-back of a data preparation: the end (with its error, if any) is put on the
// progress, which goes to the client when it wants progress, and on the shared progress kept in the session, if any.
package com.kingdee.abi.preparedata.handler;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.framework.server.msgpublish.ServerChannelMessagePublisher;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.preparedata.cache.ProgressModel;

public abstract class CommonCallBackFunction implements ICommonCallbackFunction {
	protected ProgressModel progressModel;

	protected ProgressModel progressModelCache;

	private AbstractException exception;

	protected CommonCallBackFunction(ProgressModel progressModel) {
		this.progressModel = progressModel;
	}

	@Override
	public void finishAll(AbstractException exception) {
		this.exception = exception;
		progressModel.finish(exception);
		if (progressModel.isNeedDealProgress()) {
			ServerChannelMessagePublisher.publishToCurrentClient(progressModel.getChannel(), progressModel.toJson());
		}
		if (progressModelCache != null) {
			progressModelCache.finish(exception);
			SessionUtil.setCache(progressModelCache);
		}
	}

	@Override
	public AbstractException getException() {
		return exception;
	}
}
