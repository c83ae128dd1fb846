// Stand-in for the engine's licence checker: no licence can be had here, so every check refuses.
package com.kingdee.abi.common.strategy.license;

public class NoLicenceChecker implements ILicenceChecker {
	public static final int NO_LICENCE = 1;

	@Override
	public int checkLicence() {
		return NO_LICENCE;
	}

	@Override
	public int checkEmbeddedLicence(String billFormId, String pageId, String ctrlKey) {
		return NO_LICENCE;
	}

	@Override
	public int checkEmbeddedLicence(String billFormId, String ctrlPlugin) {
		return NO_LICENCE;
	}

	@Override
	public LicenseCheckResult checkLicenseForPublish(String publishId) {
		return new LicenseCheckResult(false, NO_LICENCE);
	}

	@Override
	public LicenseCheckResult checkLicenseForPush(String pushTarget, String configId) {
		return new LicenseCheckResult(false, NO_LICENCE);
	}

	@Override
	public LicenseCheckResult checkLicenseForTheme(String themeId) {
		return new LicenseCheckResult(false, NO_LICENCE);
	}

	@Override
	public int checkQingGPTLicense() {
		return NO_LICENCE;
	}
}
