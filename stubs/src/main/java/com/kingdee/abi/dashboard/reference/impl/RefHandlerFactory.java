// Stand-in for the engine's registry of reference handlers by reference type; each get builds one for that type.
package com.kingdee.abi.dashboard.reference.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.kingdee.abi.common.ref.model.RefTypeEnum;
import com.kingdee.abi.dashboard.reference.AbstractRefHandler;

public class RefHandlerFactory {
	private static final Map<RefTypeEnum, Class<? extends AbstractRefHandler>> HANDLERS = new ConcurrentHashMap<>();

	public static void registerRefHandler(RefTypeEnum refType, Class<? extends AbstractRefHandler> handlerClass) {
		HANDLERS.put(refType, handlerClass);
	}

	public static boolean isSupport(RefTypeEnum refType) {
		return HANDLERS.containsKey(refType);
	}

	public static AbstractRefHandler getRefHandler(RefTypeEnum refType) {
		try {
			return HANDLERS.get(refType).getConstructor(RefTypeEnum.class).newInstance(refType);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
