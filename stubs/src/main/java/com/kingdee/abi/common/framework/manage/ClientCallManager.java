// Stand-in for the engine's record of the clients that wait on the same shared task, by the task's tag.
package com.kingdee.abi.common.framework.manage;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ClientCallManager {
	private static final Map<String, Set<String>> RELATIVE_CLIENT_IDS = new ConcurrentHashMap<>();

	public static void addRelativeClientIDs(String tag, String clientId) {
		RELATIVE_CLIENT_IDS.computeIfAbsent(tag, key -> ConcurrentHashMap.newKeySet()).add(clientId);
	}

	/**
	 * The clients that waited on the task, forgotten once asked for.
	 */
	public static Set<String> removeRelativeClientIDs(String tag) {
		Set<String> clientIds = RELATIVE_CLIENT_IDS.remove(tag);
		return clientIds == null ? ConcurrentHashMap.newKeySet() : clientIds;
	}
}
