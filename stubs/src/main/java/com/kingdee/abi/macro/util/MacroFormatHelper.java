// Stand-in for the engine's macro format: a macro is written ${macroId} in SQL; a match is the macro id.
package com.kingdee.abi.macro.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacroFormatHelper {
	private static final Pattern MACRO_PATTERN = Pattern.compile("(?<=\\$\\{)\\w+(?=\\})");

	public static Matcher matcher(String sql) {
		return MACRO_PATTERN.matcher(sql);
	}
}
