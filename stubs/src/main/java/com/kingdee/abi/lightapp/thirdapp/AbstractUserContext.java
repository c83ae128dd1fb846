// Stand-in for the private light-app server's user: the user type, the user's id in the third-party app (the
// request's light-app user id through the installed converter) and the data centre.
package com.kingdee.abi.lightapp.thirdapp;

import com.kingdee.abi.lightapp.exception.LappIllegalArgumentException;
import com.kingdee.abi.lightapp.exception.TimeExpireException;
import com.kingdee.abi.lightapp.model.user.UserType;

public abstract class AbstractUserContext {
	private UserType userType;

	private String externalUserId;

	private String datacenterUUID;

	public void from(UserType userType, String lappUserId, String datacenterUUID) throws TimeExpireException, LappIllegalArgumentException {
		this.userType = userType;
		this.externalUserId = UserContextConverterUtil.getImpl().convertToExternalUserId(lappUserId, userType);
		this.datacenterUUID = datacenterUUID;
	}

	public UserType getUserType() {
		return userType;
	}

	public String getExternalUserId() {
		return externalUserId;
	}

	public String getDatacenterUUID() {
		return datacenterUUID;
	}
}
