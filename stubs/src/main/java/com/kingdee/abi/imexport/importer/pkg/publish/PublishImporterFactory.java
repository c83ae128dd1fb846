// Stand-in for the engine's registry of publish importers by publish target type.
package com.kingdee.abi.imexport.importer.pkg.publish;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PublishImporterFactory {
	private static final Map<Integer, Class<? extends AbstractPublishImporter>> IMPORTERS = new ConcurrentHashMap<>();

	public static void regist(int publishTargetType, Class<? extends AbstractPublishImporter> importerClass) {
		IMPORTERS.put(publishTargetType, importerClass);
	}

	public static Class<? extends AbstractPublishImporter> getImporter(int publishTargetType) {
		return IMPORTERS.get(publishTargetType);
	}
}
