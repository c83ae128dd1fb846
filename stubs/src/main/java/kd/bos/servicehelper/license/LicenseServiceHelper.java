// Stand-in for the platform's licence service: no licence is deployed here, so there is no product information.
package kd.bos.servicehelper.license;

import java.util.HashMap;
import java.util.Map;

public class LicenseServiceHelper {
	public static Map<String, String> getProductInfo() {
		return new HashMap<>();
	}
}
