// Stand-in for the engine's session shared by all users: values and lists of strings that expire, and counters.
package com.kingdee.abi.common.session;

import java.util.concurrent.TimeUnit;

public interface IGlobalSession {
	String get(String key);

	void set(String key, String value, long timeout, TimeUnit unit);

	void addList(String key, String[] values, int timeout, TimeUnit unit);

	String popListOne(String key);

	void remove(String key);

	long incrBy(String key, long delta);

	void expireAfter(String key, int time, TimeUnit unit);
}
