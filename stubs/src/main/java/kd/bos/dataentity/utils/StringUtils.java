// Stand-in for the platform's string helper: commons-lang3.
package kd.bos.dataentity.utils;

public class StringUtils {
	public static boolean isEmpty(String value) {
		return org.apache.commons.lang3.StringUtils.isEmpty(value);
	}
}
