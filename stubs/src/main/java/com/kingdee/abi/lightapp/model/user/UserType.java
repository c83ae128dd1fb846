// Stand-in for the private light-app server's user types, by their stored value (as the engine's light-app user
// context stores them).
package com.kingdee.abi.lightapp.model.user;

import com.kingdee.abi.lightapp.exception.PersistentModelParseException;

public enum UserType {
	YZJ_OPENID("0"), WXQYH_USERID("1"), DINGDING_USERID("2"), THIRDPARTY_USERID("3");

	private final String persistance;

	UserType(String persistance) {
		this.persistance = persistance;
	}

	public static UserType fromPersistance(String persistance) throws PersistentModelParseException {
		for (UserType userType : values()) {
			if (userType.persistance.equals(persistance)) {
				return userType;
			}
		}
		throw new PersistentModelParseException("unknown user type: " + persistance);
	}
}
