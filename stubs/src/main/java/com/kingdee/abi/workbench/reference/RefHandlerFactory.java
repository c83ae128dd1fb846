// Stand-in for the engine's registry of the workbench's reference handler classes by handler type.
package com.kingdee.abi.workbench.reference;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.kingdee.abi.workbench.model.RefHandlerType;

public class RefHandlerFactory {
	private static final Map<RefHandlerType, Class<? extends IRefHandler>> HANDLERS = new ConcurrentHashMap<>();

	public static void register(RefHandlerType handlerType, Class<? extends IRefHandler> handlerClass) {
		HANDLERS.put(handlerType, handlerClass);
	}

	static Class<? extends IRefHandler> getHandlerClass(RefHandlerType handlerType) {
		return HANDLERS.get(handlerType);
	}
}
