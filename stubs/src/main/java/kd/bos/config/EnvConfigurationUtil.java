// Stand-in for the platform's environment settings: whether the platform runs without business applications, the
// setting abi.purePlatform.
package kd.bos.config;

public class EnvConfigurationUtil {
	public static boolean isPurePlatform() {
		return Boolean.getBoolean("abi.purePlatform");
	}
}
