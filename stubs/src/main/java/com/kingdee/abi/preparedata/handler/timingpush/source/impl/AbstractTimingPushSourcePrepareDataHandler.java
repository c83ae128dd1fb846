// Stand-in for the engine's base of the handlers that prepare the source of a timed push, built on the push's context.
package com.kingdee.abi.preparedata.handler.timingpush.source.impl;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.preparedata.handler.timingpush.AbstractTimingPushPrepareDataHandler;
import com.kingdee.abi.preparedata.handler.timingpush.TimingPushPrepareDataContext;

public abstract class AbstractTimingPushSourcePrepareDataHandler {
	protected TimingPushPrepareDataContext prepareContext;

	protected AbstractTimingPushSourcePrepareDataHandler(TimingPushPrepareDataContext prepareContext) {
		this.prepareContext = prepareContext;
	}

	public abstract void createTimingPushDataSource(String tag, String sourceId, int sourceType, String bizTag, String creatorId,
			AbstractTimingPushPrepareDataHandler timingPushPrepareDataHandler) throws AbstractException;
}
