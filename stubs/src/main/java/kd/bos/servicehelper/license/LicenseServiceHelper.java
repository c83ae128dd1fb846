// Stand-in for the platform's licence service: no licence is deployed here, so there is no product information and the
// licence mode is none (0).
package kd.bos.servicehelper.license;

import java.util.HashMap;
import java.util.Map;

public class LicenseServiceHelper {
	public static Map<String, String> getProductInfo() {
		return new HashMap<>();
	}

	public static int getModeType() {
		String modeType = getProductInfo().get("modeType");
		return modeType == null ? 0 : Integer.parseInt(modeType);
	}
}
