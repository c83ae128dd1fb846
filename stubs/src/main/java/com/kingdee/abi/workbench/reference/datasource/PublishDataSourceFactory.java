// Stand-in for the engine's registry of the data-source builders by publish source; none for another source.
package com.kingdee.abi.workbench.reference.datasource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.kingdee.abi.publish.model.PublishSourceEnum;

public class PublishDataSourceFactory {
	private static final Map<String, Class<? extends IPublishDataSourceGenerator>> GENERATORS = new ConcurrentHashMap<>();

	public static void register(PublishSourceEnum source, Class<? extends IPublishDataSourceGenerator> generatorClass) {
		GENERATORS.put(source.name(), generatorClass);
	}

	public static IPublishDataSourceGenerator newGenerator(String source) {
		Class<? extends IPublishDataSourceGenerator> generatorClass = source == null ? null : GENERATORS.get(source);
		if (generatorClass == null) {
			return null;
		}
		try {
			return generatorClass.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
