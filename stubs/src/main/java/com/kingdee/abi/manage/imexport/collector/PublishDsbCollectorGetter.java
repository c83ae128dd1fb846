// Stand-in for the engine's registry of package-entry collectors by file name.
package com.kingdee.abi.manage.imexport.collector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PublishDsbCollectorGetter {
	private static final Map<String, ICollectable> COLLECTORS = new ConcurrentHashMap<>();

	public static void registerCollector(String fileName, ICollectable collector) {
		COLLECTORS.put(fileName, collector);
	}

	public static ICollectable getCollector(String fileName) {
		return COLLECTORS.get(fileName);
	}
}
