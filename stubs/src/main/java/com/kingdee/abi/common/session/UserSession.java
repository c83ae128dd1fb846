// Stand-in for the platform-backed user session: text values in memory per account and user of the request context;
// a cached object is kept as JSON and decoded to the type asked for.
package com.kingdee.abi.common.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.context.RequestContext;

public class UserSession implements IUserSession {
	private static final Map<String, Map<String, String>> SESSIONS = new ConcurrentHashMap<>();

	private final Map<String, String> values;

	public UserSession() {
		RequestContext requestContext = RequestContext.get();
		values = SESSIONS.computeIfAbsent(requestContext.getAccountId() + "/" + requestContext.getUserId(), key -> new ConcurrentHashMap<>());
	}

	@Override
	public String get(String key) {
		return values.get(key);
	}

	@Override
	public void set(String key, String value) {
		values.put(key, value);
	}

	@Override
	public <T> T getCache(String key, Class<T> type) {
		String json = values.get(key);
		return json == null ? null : JSON.parseObject(json, type, Feature.SupportNonPublicField);
	}
}
