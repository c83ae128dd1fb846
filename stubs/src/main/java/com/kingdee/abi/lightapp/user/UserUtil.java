// Stand-in for the private light-app server's log-in: binding a user keeps the user (type and data centre, as JSON)
// in the "ehcache-session" cache under "lappUser_" and the user's id in the third-party app.
package com.kingdee.abi.lightapp.user;

import com.alibaba.fastjson.JSON;
import com.kingdee.abi.lightapp.cache.CacheServiceFactory;
import com.kingdee.abi.lightapp.thirdapp.AbstractUserContext;

public class UserUtil {
	public static void binding(AbstractUserContext userContext) {
		CacheServiceFactory.get("ehcache-session").set("lappUser_" + userContext.getExternalUserId(), JSON.toJSONString(userContext));
	}
}
