// Stand-in for the private light-app server's caches: one cache service per name, kept in a map.
package com.kingdee.abi.lightapp.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheServiceFactory {
	private static final Map<String, ICacheService> CACHES = new ConcurrentHashMap<>();

	public static void regist(String name, ICacheService cacheService) {
		CACHES.put(name, cacheService);
	}

	public static ICacheService get(String name) {
		return CACHES.get(name);
	}
}
