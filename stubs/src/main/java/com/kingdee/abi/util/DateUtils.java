// Stand-in for the engine's date helper: the current date in a given pattern; a date by a pattern in a language.
package com.kingdee.abi.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	public static String currentFormatDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static String date2StrByLang(Locale locale, String pattern, Date date) {
		return new SimpleDateFormat(pattern, locale).format(date);
	}
}
