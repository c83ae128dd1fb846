// Stand-in for the platform's cloud environment: its type is the setting abi.systemEnv.
package kd.bos.login.thirdauth.app.sky;

public class SkyUtils {
	public static String getSystemEnv() {
		return System.getProperty("abi.systemEnv", "");
	}
}
