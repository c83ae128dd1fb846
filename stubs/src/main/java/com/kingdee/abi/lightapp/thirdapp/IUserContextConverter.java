// Stand-in for the private light-app server's user-id converter interface, implemented by the module.
package com.kingdee.abi.lightapp.thirdapp;

import com.kingdee.abi.lightapp.exception.LappIllegalArgumentException;
import com.kingdee.abi.lightapp.exception.TimeExpireException;
import com.kingdee.abi.lightapp.model.user.UserType;

public interface IUserContextConverter {
	String convertToExternalUserId(String content, UserType userType) throws TimeExpireException, LappIllegalArgumentException;

	String decrypt(String content) throws LappIllegalArgumentException;
}
