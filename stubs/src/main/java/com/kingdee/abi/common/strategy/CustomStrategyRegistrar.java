// Stand-in for the engine's strategy registry: one implementation per engine interface, kept in a map.
package com.kingdee.abi.common.strategy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CustomStrategyRegistrar {
	private static final Map<Class<?>, Object> STRATEGIES = new ConcurrentHashMap<>();

	public static <T> void register(Class<T> strategyType, T strategy) {
		STRATEGIES.put(strategyType, strategy);
	}

	public static <T> T getStrategy(Class<T> strategyType) {
		return strategyType.cast(STRATEGIES.get(strategyType));
	}
}
