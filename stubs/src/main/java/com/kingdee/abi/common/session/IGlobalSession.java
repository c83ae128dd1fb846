// Stand-in for the engine's session shared by all users, with values that expire.
package com.kingdee.abi.common.session;

import java.util.concurrent.TimeUnit;

public interface IGlobalSession {
	String get(String key);

	void set(String key, String value, long timeout, TimeUnit unit);
}
