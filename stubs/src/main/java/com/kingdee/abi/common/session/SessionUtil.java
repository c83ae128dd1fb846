// Stand-in for the engine's session access: the current user's session, and one global session in memory whose values
// expire after the time they were set for.
package com.kingdee.abi.common.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class SessionUtil {
	private static final Map<String, String> GLOBAL_VALUES = new ConcurrentHashMap<>();

	private static final Map<String, Long> GLOBAL_EXPIRIES = new ConcurrentHashMap<>();

	private static final IGlobalSession GLOBAL_SESSION = new IGlobalSession() {
		@Override
		public String get(String key) {
			Long expiry = GLOBAL_EXPIRIES.get(key);
			return expiry != null && expiry > System.currentTimeMillis() ? GLOBAL_VALUES.get(key) : null;
		}

		@Override
		public void set(String key, String value, long timeout, TimeUnit unit) {
			GLOBAL_VALUES.put(key, value);
			GLOBAL_EXPIRIES.put(key, System.currentTimeMillis() + unit.toMillis(timeout));
		}
	};

	public static IUserSession getUserSessionImpl() {
		return new UserSession();
	}

	public static IGlobalSession getGlobalSessionImpl() {
		return GLOBAL_SESSION;
	}
}
