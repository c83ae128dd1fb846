// Stand-in for the engine's licence checker interface: 0 means licensed, any other code refuses.
package com.kingdee.abi.common.strategy.license;

public interface ILicenceChecker {
	int checkLicence();

	int checkEmbeddedLicence(String billFormId, String pageId, String ctrlKey);

	int checkEmbeddedLicence(String billFormId, String ctrlPlugin);

	LicenseCheckResult checkLicenseForPublish(String publishId);

	LicenseCheckResult checkLicenseForPush(String pushTarget, String configId);

	LicenseCheckResult checkLicenseForTheme(String themeId);

	int checkQingGPTLicense();
}
