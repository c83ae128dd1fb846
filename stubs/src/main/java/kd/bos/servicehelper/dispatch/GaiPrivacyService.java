// Stand-in for the AI app's privacy agreements: the tenant's and the user's, the settings abi.gai.tenantAgree and
// abi.gai.userAgree.
package kd.bos.servicehelper.dispatch;

public class GaiPrivacyService {
	public static Boolean isTenantAgree() {
		return Boolean.getBoolean("abi.gai.tenantAgree");
	}

	public static Boolean isUserAgree() {
		return Boolean.getBoolean("abi.gai.userAgree");
	}
}
