// Stand-in for the engine's licence check result.
package com.kingdee.abi.common.strategy.license;

public class LicenseCheckResult {
	private final boolean hasLicense;

	private final int code;

	public LicenseCheckResult(boolean hasLicense, int code) {
		this.hasLicense = hasLicense;
		this.code = code;
	}

	public boolean isHasLicense() {
		return hasLicense;
	}

	public int getCode() {
		return code;
	}
}
