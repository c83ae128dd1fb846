// Stand-in for the engine's configuration of a generic third-party app: how its users match platform users.
package com.kingdee.abi.publish.lapp.model;

public class ThirdPartyConfig {
	public enum AppUserType {
		USER_NAME, PHONE, EMAIL
	}

	private AppUserType appUserType;

	private String appImageFile;

	public AppUserType getAppUserType() {
		return appUserType;
	}

	public void setAppUserType(AppUserType appUserType) {
		this.appUserType = appUserType;
	}

	public String getAppImageFile() {
		return appImageFile;
	}

	public void setAppImageFile(String appImageFile) {
		this.appImageFile = appImageFile;
	}
}
