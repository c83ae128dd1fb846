// Stand-in for the engine's registry of data-preparation handlers by the kind of request: a map of handler classes,
// each built on the preparation's context.
package com.kingdee.abi.preparedata.handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.kingdee.abi.preparedata.preparedatacontext.IPrepareDataContext;
import com.kingdee.abi.preparedata.task.FromType;

public class PrepareDataHandlerFactory {
	private static final Map<FromType, Class<? extends AbstractPrepareDataHandler>> HANDLERS = new ConcurrentHashMap<>();

	public static void registerHandler(FromType fromType, Class<? extends AbstractPrepareDataHandler> handlerClass) {
		HANDLERS.put(fromType, handlerClass);
	}

	public static AbstractPrepareDataHandler newHandler(FromType fromType, IPrepareDataContext context) {
		return newInstance(HANDLERS.get(fromType), IPrepareDataContext.class, context);
	}

	/**
	 * A handler of the class built on its context; none when no class is registered.
	 */
	public static <T> T newInstance(Class<? extends T> handlerClass, Class<?> contextType, Object context) {
		try {
			return handlerClass == null ? null : handlerClass.getConstructor(contextType).newInstance(context);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot build " + handlerClass.getName(), e);
		}
	}
}
