// Stand-in for the engine's registry of the handlers that prepare published items, by the publish's source type.
package com.kingdee.abi.preparedata.handler.publish;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.kingdee.abi.preparedata.handler.PrepareDataHandlerFactory;
import com.kingdee.abi.preparedata.preparedatacontext.IPrepareDataContext;
import com.kingdee.abi.publish.model.PublishSourceEnum;

public class PublishPrepareDataHandleFactory {
	private static final Map<PublishSourceEnum, Class<? extends IPublishDataPrepareHandler>> HANDLERS = new ConcurrentHashMap<>();

	public static void registerPublishedHandler(PublishSourceEnum source, Class<? extends IPublishDataPrepareHandler> handlerClass) {
		HANDLERS.put(source, handlerClass);
	}

	public static IPublishDataPrepareHandler newHandler(PublishSourceEnum source, IPrepareDataContext context) {
		return PrepareDataHandlerFactory.newInstance(source == null ? null : HANDLERS.get(source), IPrepareDataContext.class, context);
	}
}
