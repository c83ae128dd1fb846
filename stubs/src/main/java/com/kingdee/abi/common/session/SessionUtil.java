// Stand-in for the engine's session access: the current user's session (read and written here too, a value may be set
// to expire), and one global session in memory whose values and lists expire after the time they were set for (a
// counter once its expiry is set; a value set with no time is kept until removed). Data sources and progresses are
// cached as JSON under their cache keys (a data source typed by "@type"); a cached object is looked for in the user's
// session, then in the global one.
package com.kingdee.abi.common.session;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.parser.Feature;
import com.kingdee.abi.common.cache.AbstractDataSource;
import com.kingdee.abi.preparedata.cache.ProgressModel;

public class SessionUtil {
	private static final Map<String, String> GLOBAL_VALUES = new ConcurrentHashMap<>();

	private static final Map<String, Deque<String>> GLOBAL_LISTS = new ConcurrentHashMap<>();

	private static final Map<String, Long> GLOBAL_EXPIRIES = new ConcurrentHashMap<>();

	private static final IGlobalSession GLOBAL_SESSION = new IGlobalSession() {
		@Override
		public String get(String key) {
			return live(key) ? GLOBAL_VALUES.get(key) : null;
		}

		@Override
		public String getNoPrefix(String key) {
			return get(key);
		}

		@Override
		public void setCache(AbstractDataSource dataSource) {
			set(AbstractDataSource.getCacheKey(dataSource.getTag()), toCacheJson(dataSource));
		}

		@Override
		public void setCache(ProgressModel progressModel) {
			set(ProgressModel.getCacheKey(progressModel.getTag()), toCacheJson(progressModel));
		}

		@Override
		public void set(String key, String value) {
			GLOBAL_VALUES.put(key, value);
			GLOBAL_EXPIRIES.put(key, Long.MAX_VALUE);
		}

		@Override
		public void set(String key, String value, long timeout, TimeUnit unit) {
			GLOBAL_VALUES.put(key, value);
			GLOBAL_EXPIRIES.put(key, System.currentTimeMillis() + unit.toMillis(timeout));
		}

		@Override
		public synchronized void addList(String key, String[] values, int timeout, TimeUnit unit) {
			Deque<String> list = live(key) && GLOBAL_LISTS.containsKey(key) ? GLOBAL_LISTS.get(key) : new ArrayDeque<>();
			list.addAll(Arrays.asList(values));
			GLOBAL_LISTS.put(key, list);
			GLOBAL_EXPIRIES.put(key, System.currentTimeMillis() + unit.toMillis(timeout));
		}

		@Override
		public synchronized String popListOne(String key) {
			return live(key) && GLOBAL_LISTS.containsKey(key) ? GLOBAL_LISTS.get(key).pollFirst() : null;
		}

		@Override
		public void remove(String key) {
			GLOBAL_EXPIRIES.remove(key);
			GLOBAL_VALUES.remove(key);
			GLOBAL_LISTS.remove(key);
		}

		@Override
		public synchronized long incrBy(String key, long delta) {
			boolean counting = live(key) && GLOBAL_VALUES.containsKey(key);
			long value = (counting ? Long.parseLong(GLOBAL_VALUES.get(key)) : 0) + delta;
			GLOBAL_VALUES.put(key, String.valueOf(value));
			if (!counting) {
				GLOBAL_EXPIRIES.put(key, Long.MAX_VALUE);
			}
			return value;
		}

		@Override
		public void expireAfter(String key, int time, TimeUnit unit) {
			GLOBAL_EXPIRIES.put(key, System.currentTimeMillis() + unit.toMillis(time));
		}

		private boolean live(String key) {
			Long expiry = GLOBAL_EXPIRIES.get(key);
			return expiry != null && expiry > System.currentTimeMillis();
		}
	};

	public static IUserSession getUserSessionImpl() {
		return new UserSession();
	}

	public static IGlobalSession getGlobalSessionImpl() {
		return GLOBAL_SESSION;
	}

	public static <T> T getCache(String key, Class<T> type) {
		T value = new UserSession().getCache(key, type);
		String global = value == null ? GLOBAL_SESSION.get(key) : null;
		return global == null ? value : JSON.parseObject(global, type, Feature.SupportNonPublicField);
	}

	public static void setCache(AbstractDataSource dataSource) {
		set(AbstractDataSource.getCacheKey(dataSource.getTag()), toCacheJson(dataSource));
	}

	public static void setCache(ProgressModel progressModel) {
		set(ProgressModel.getCacheKey(progressModel.getTag()), toCacheJson(progressModel));
	}

	// a data source's JSON starts with its "@type"
	private static String toCacheJson(Object value) {
		JSONType type = value.getClass().getAnnotation(JSONType.class);
		JSONObject json = new JSONObject(true);
		if (value instanceof AbstractDataSource && type != null) {
			json.put("@type", type.typeName());
		}
		json.putAll((JSONObject) JSON.toJSON(value));
		return json.toJSONString();
	}

	public static String get(String key) {
		return new UserSession().get(key);
	}

	public static void set(String key, String value) {
		new UserSession().set(key, value);
	}

	public static void set(String key, String value, int timeout, TimeUnit unit) {
		new UserSession().set(key, value, timeout, unit);
	}

	public static void remove(String key) {
		new UserSession().remove(key);
	}
}
