// Stand-in for the engine's white list of custom properties, which a union unit entity keeps even when its source no
// longer has them: the engine's own record columns.
package com.kingdee.abi.data.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CustomPropertyWhitePaper {
	private static final Set<String> WHITE_PAPER = new HashSet<>(Arrays.asList("unionSourceName", "unionSourceAlias"));

	public static boolean isInWhitePaper(String propertyName) {
		return WHITE_PAPER.contains(propertyName);
	}
}
