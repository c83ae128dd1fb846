// Stand-in for the private light-app server's request context: the light-app user of the request.
package com.kingdee.abi.lightapp.context;

import com.kingdee.abi.lightapp.thirdapp.AbstractUserContext;

public class LappContext {
	private AbstractUserContext userContext;

	public void setUserContext(AbstractUserContext userContext) {
		this.userContext = userContext;
	}
}
