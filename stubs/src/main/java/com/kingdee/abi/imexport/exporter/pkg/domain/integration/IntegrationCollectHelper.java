// Stand-in for the engine's registry of integration collectors by integrated type; runs them all on a package.
package com.kingdee.abi.imexport.exporter.pkg.domain.integration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.kingdee.abi.imexport.model.PackageMeta;
import com.kingdee.abi.imexport.model.integration.IntegratedType;

public class IntegrationCollectHelper {
	private static final Map<IntegratedType, IIntegrationCollect> COLLECTORS = new ConcurrentHashMap<>();

	public static void regist(IntegratedType type, IIntegrationCollect collector) {
		COLLECTORS.put(type, collector);
	}

	public static void collect(PackageMeta meta) {
		for (IIntegrationCollect collector : COLLECTORS.values()) {
			collector.collect(meta);
		}
	}
}
