/*
 * Static wrappers around platform license lookups and the registered checker. Product info and
 * mode type are read fresh from the platform service on each call. Only the per-account license
 * size is cached, in a concurrent map shared across threads, and only updateLicenseSize fills it.
 * The check methods return a LicenseCheckResult, which parseLicenseCheckResult turns into an
 * exception.
 */
package kd.bos.mservice.abi.common.security;

import com.kingdee.abi.access.AccessException;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.strategy.license.LicenseCheckResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * 轻分析许可的辅助方法，许可信息取自平台的许可产品信息
 */
public class QingLicenseHelper {
	private static final String PRODUCT_NO = "productNo";

	private static final String LICENSE_SIZE = "licenseSize";

	/**
	 * Keyed by account ID; each update overwrites the earlier value for that account.
	 */
	private static final Map<String, Integer> ACCOUNT_LICENSE_SIZE = new ConcurrentHashMap<>();

	/**
	 * 按平台许可刷新账套的许可数量，未部署许可时为0
	 */
	public static void updateLicenseSize(String accountId) {
		String size = LicenseServiceHelper.getProductInfo().get(LICENSE_SIZE);
		// A size that is not numeric makes parseInt throw NumberFormatException and leaves the map
		// unchanged.
		ACCOUNT_LICENSE_SIZE.put(accountId, size == null ? 0 : Integer.parseInt(size));
	}

	/**
	 * 只有正式版的产品才有许可产品编号
	 */
	public static boolean isCosmicK3CloudFormalProduct() {
		String productNo = LicenseServiceHelper.getProductInfo().get(PRODUCT_NO);
		return productNo != null && !productNo.isEmpty();
	}

	/**
	 * 发布内容的许可
	 */
	public static LicenseCheckResult checkLicenseForPublish(String bizId) {
		return LicenseCheckerUtil.getLicenseChecker().checkLicenseForPublish(bizId);
	}

	/**
	 * 产品的版本类型，取自平台许可的版本：1、3为cosmic，2、4为galaxy，未部署许可时为0
	 */
	public static int getProductModeType() {
		return LicenseServiceHelper.getModeType();
	}

	/**
	 * 是否cosmic版本的产品
	 */
	public static boolean isCosmicK3CloudProduct() {
		int modeType = getProductModeType();
		return modeType == 1 || modeType == 3;
	}

	/**
	 * 轻分析许可检查，由注册到引擎的许可检查器判断，0为有许可
	 */
	public static LicenseCheckResult checkQingAnalysisLicense() {
		int code = LicenseCheckerUtil.getLicenseChecker().checkLicence();
		// Keeps the raw code so callers can report why a check failed; code 0 gives hasLicense
		// true, and any other code gives false.
		return new LicenseCheckResult(code == 0, code);
	}

	/**
	 * 无许可时抛出带检查结果码的异常
	 */
	public static void parseLicenseCheckResult(LicenseCheckResult result) throws AbstractException {
		if (!result.isHasLicense()) {
			// The result's code becomes the exception's error code.
			throw new AccessException("no license", result.getCode());
		}
	}
}
