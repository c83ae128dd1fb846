// Stand-in for the engine's session shared by all users: values and lists of strings that expire, counters, and
// cached data sources and progresses (kept until replaced or removed).
package com.kingdee.abi.common.session;

import java.util.concurrent.TimeUnit;

import com.kingdee.abi.common.cache.AbstractDataSource;
import com.kingdee.abi.preparedata.cache.ProgressModel;

public interface IGlobalSession {
	String get(String key);

	String getNoPrefix(String key);

	void set(String key, String value);

	void set(String key, String value, long timeout, TimeUnit unit);

	void addList(String key, String[] values, int timeout, TimeUnit unit);

	String popListOne(String key);

	void remove(String key);

	long incrBy(String key, long delta);

	void expireAfter(String key, int time, TimeUnit unit);

	void setCache(AbstractDataSource dataSource);

	void setCache(ProgressModel progressModel);
}
