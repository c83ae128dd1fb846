// Stand-in for the engine's registry of the handlers of dashboard references to published items, by the publish's
// source type.
package com.kingdee.abi.dashboard.reference.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.kingdee.abi.dashboard.reference.AbstractPublishPrepareDataHandler;
import com.kingdee.abi.publish.model.PublishSourceEnum;

public class RefPublishPrepareDataHandlerFactory {
	private static final Map<PublishSourceEnum, Class<? extends AbstractPublishPrepareDataHandler>> HANDLERS = new ConcurrentHashMap<>();

	public static void registerPublishRefHandler(PublishSourceEnum source, Class<? extends AbstractPublishPrepareDataHandler> handlerClass) {
		HANDLERS.put(source, handlerClass);
	}

	public static AbstractPublishPrepareDataHandler newHandler(PublishSourceEnum source) {
		Class<? extends AbstractPublishPrepareDataHandler> handlerClass = source == null ? null : HANDLERS.get(source);
		try {
			return handlerClass == null ? null : handlerClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot build " + handlerClass.getName(), e);
		}
	}
}
