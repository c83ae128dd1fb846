// Stand-in for the engine's registry of publish exporters by target type; each get builds one.
package com.kingdee.abi.imexport.exporter.common.publishtarget;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PublishExporterFactory {
	private static final Map<Integer, Class<? extends AbstractPublishExporter>> EXPORTERS = new ConcurrentHashMap<>();

	public static void regist(int type, Class<? extends AbstractPublishExporter> exporterClass) {
		EXPORTERS.put(type, exporterClass);
	}

	public static AbstractPublishExporter getExporter(int type) {
		try {
			return EXPORTERS.get(type).getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
