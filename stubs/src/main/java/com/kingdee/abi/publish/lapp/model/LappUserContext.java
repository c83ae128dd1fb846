// Stand-in for the engine's light-app user context: a platform user, the user's id and user type in a third-party app,
// and the app's corp; the app types and the user types they store.
package com.kingdee.abi.publish.lapp.model;

public class LappUserContext {
	public enum UserType {
		YZJ_OPENID("0"), WXQYH_USERID("1"), DINGDING_USERID("2"), THIRDPARTY_USERID("3");

		private final String persistance;

		UserType(String persistance) {
			this.persistance = persistance;
		}

		public String toPersistance() {
			return persistance;
		}

		public static UserType fromPersistance(String persistance) {
			for (UserType userType : values()) {
				if (userType.persistance.equals(persistance)) {
					return userType;
				}
			}
			throw new IllegalArgumentException("unknown user type: " + persistance);
		}
	}

	public enum AppType {
		yzj(UserType.YZJ_OPENID), wxqyh(UserType.WXQYH_USERID), dingding(UserType.DINGDING_USERID), thirdparty(UserType.THIRDPARTY_USERID);

		private final UserType userType;

		AppType(UserType userType) {
			this.userType = userType;
		}

		public UserType toPersistance() {
			return userType;
		}

		public static AppType getAppTypeByUserType(UserType userType) {
			for (AppType appType : values()) {
				if (appType.userType == userType) {
					return appType;
				}
			}
			throw new IllegalArgumentException("unknown user type: " + userType);
		}
	}

	private String userId;

	private String lappUserId;

	private String lappUserType;

	private String corpId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLappUserId() {
		return lappUserId;
	}

	public void setLappUserId(String lappUserId) {
		this.lappUserId = lappUserId;
	}

	public String getLappUserType() {
		return lappUserType;
	}

	public void setLappUserType(String lappUserType) {
		this.lappUserType = lappUserType;
	}

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}
}
