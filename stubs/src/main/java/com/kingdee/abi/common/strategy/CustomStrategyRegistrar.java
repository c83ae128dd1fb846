// Stand-in for the engine's strategy registry: one implementation per engine interface, and one domain class per
// engine domain base that the engine creates per request, kept in maps.
package com.kingdee.abi.common.strategy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CustomStrategyRegistrar {
	private static final Map<Class<?>, Object> STRATEGIES = new ConcurrentHashMap<>();

	private static final Map<Class<?>, Class<?>> DOMAIN_CLASSES = new ConcurrentHashMap<>();

	public static <T> void register(Class<T> strategyType, T strategy) {
		STRATEGIES.put(strategyType, strategy);
	}

	public static <T> T getStrategy(Class<T> strategyType) {
		return strategyType.cast(STRATEGIES.get(strategyType));
	}

	public static <T> void registerDomainClass(Class<T> domainType, Class<? extends T> domainClass) {
		DOMAIN_CLASSES.put(domainType, domainClass);
	}

	@SuppressWarnings("unchecked")
	public static <T> Class<? extends T> getDomainClass(Class<T> domainType) {
		return (Class<? extends T>) DOMAIN_CLASSES.get(domainType);
	}
}
