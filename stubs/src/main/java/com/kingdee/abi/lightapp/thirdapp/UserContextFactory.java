// Stand-in for the private light-app server's users: a new user of the given type.
package com.kingdee.abi.lightapp.thirdapp;

import com.kingdee.abi.lightapp.model.user.UserType;

public class UserContextFactory {
	public static AbstractUserContext getInstanceByUserType(UserType userType) {
		return new AbstractUserContext() {
		};
	}
}
