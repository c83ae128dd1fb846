/*
 * Looks up the license checker from the strategy registrar on every call, and fails fast instead
 * of handing back null.
 */
package kd.bos.mservice.abi.common.security;

import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.common.strategy.license.ILicenceChecker;

/**
 * 取注册到引擎的许可检查器
 */
public class LicenseCheckerUtil {
	public static ILicenceChecker getLicenseChecker() {
		ILicenceChecker licenceChecker = CustomStrategyRegistrar.getStrategy(ILicenceChecker.class);
		// Null means no checker is registered, so callers can rely on a non-null result.
		if (licenceChecker == null) {
			throw new IllegalStateException("Get ILicenceChecker Impl Failed, Please check LicenseChecker is registed.");
		}
		return licenceChecker;
	}
}
