// Stand-in for the platform-backed user session: text values in memory per account and user of the request context,
// each kept until it is removed or, if set with a timeout, until it expires; a cached object is kept as JSON and decoded
// to the type asked for.
package com.kingdee.abi.common.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.context.RequestContext;

public class UserSession implements IUserSession {
	private static final Map<String, Map<String, String>> SESSIONS = new ConcurrentHashMap<>();

	private static final Map<String, Map<String, Long>> EXPIRIES = new ConcurrentHashMap<>();

	private final Map<String, String> values;

	private final Map<String, Long> expiries;

	public UserSession() {
		RequestContext requestContext = RequestContext.get();
		String user = requestContext.getAccountId() + "/" + requestContext.getUserId();
		values = SESSIONS.computeIfAbsent(user, key -> new ConcurrentHashMap<>());
		expiries = EXPIRIES.computeIfAbsent(user, key -> new ConcurrentHashMap<>());
	}

	@Override
	public String get(String key) {
		Long expiry = expiries.get(key);
		if (expiry != null && expiry < System.currentTimeMillis()) {
			remove(key);
		}
		return values.get(key);
	}

	@Override
	public void set(String key, String value) {
		values.put(key, value);
		expiries.remove(key);
	}

	public void set(String key, String value, int timeout, TimeUnit unit) {
		values.put(key, value);
		expiries.put(key, System.currentTimeMillis() + unit.toMillis(timeout));
	}

	public void remove(String key) {
		values.remove(key);
		expiries.remove(key);
	}

	@Override
	public <T> T getCache(String key, Class<T> type) {
		String json = get(key);
		return json == null ? null : JSON.parseObject(json, type, Feature.SupportNonPublicField);
	}
}
