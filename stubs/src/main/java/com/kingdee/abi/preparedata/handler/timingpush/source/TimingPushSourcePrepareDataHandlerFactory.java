// Stand-in for the engine's registry of the handlers that prepare a timed push's source, by the source's type.
package com.kingdee.abi.preparedata.handler.timingpush.source;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.kingdee.abi.preparedata.handler.PrepareDataHandlerFactory;
import com.kingdee.abi.preparedata.handler.timingpush.TimingPushPrepareDataContext;
import com.kingdee.abi.preparedata.handler.timingpush.source.impl.AbstractTimingPushSourcePrepareDataHandler;
import com.kingdee.abi.publish.model.PublishSourceEnum;

public class TimingPushSourcePrepareDataHandlerFactory {
	private static final Map<PublishSourceEnum, Class<? extends AbstractTimingPushSourcePrepareDataHandler>> HANDLERS = new ConcurrentHashMap<>();

	public static void registerHandler(PublishSourceEnum source, Class<? extends AbstractTimingPushSourcePrepareDataHandler> handlerClass) {
		HANDLERS.put(source, handlerClass);
	}

	public static AbstractTimingPushSourcePrepareDataHandler newHandler(PublishSourceEnum source, TimingPushPrepareDataContext context) {
		return PrepareDataHandlerFactory.newInstance(HANDLERS.get(source), TimingPushPrepareDataContext.class, context);
	}
}
