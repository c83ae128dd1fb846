// Stand-in for the private light-app server's cache interface: string values by key.
package com.kingdee.abi.lightapp.cache;

public interface ICacheService {
	String get(String key);

	void set(String key, String value);

	void remove(String key);
}
