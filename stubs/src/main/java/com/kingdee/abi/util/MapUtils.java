// Stand-in for the engine's map helper.
package com.kingdee.abi.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MapUtils {
	public interface IMapKeySelector<T> {
		String getKey(T value);
	}

	public static boolean isNotEmpty(Map<?, ?> map) {
		return map != null && !map.isEmpty();
	}

	public static <T> Map<String, T> collectionToMap(Collection<T> values, IMapKeySelector<T> keySelector) {
		Map<String, T> map = new HashMap<>();
		if (values != null) {
			for (T value : values) {
				map.put(keySelector.getKey(value), value);
			}
		}
		return map;
	}
}
