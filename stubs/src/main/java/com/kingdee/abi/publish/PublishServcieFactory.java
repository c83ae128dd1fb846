// Stand-in for the engine's registry of publish services by publish type.
package com.kingdee.abi.publish;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PublishServcieFactory {
	private static final Map<Integer, Class<?>> SERVICES = new ConcurrentHashMap<>();

	public static void registPublishServcie(int publishType, Class<?> serviceClass) {
		SERVICES.put(publishType, serviceClass);
	}

	public static Class<?> getPublishServcie(int publishType) {
		return SERVICES.get(publishType);
	}
}
