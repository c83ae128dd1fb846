// Stand-in for the engine's date helper of data sources: a date as text in a pattern.
package com.kingdee.abi.data.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	public static String DateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
