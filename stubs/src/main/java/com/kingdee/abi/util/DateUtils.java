// Stand-in for the engine's date helper: the current date in a given pattern.
package com.kingdee.abi.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	public static String currentFormatDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
