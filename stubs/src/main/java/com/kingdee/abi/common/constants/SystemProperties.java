// Stand-in for the engine's names of system properties.
package com.kingdee.abi.common.constants;

public class SystemProperties {
	public static final String AI_ANALYSIS_DEV = "abi.ai.analysis.dev";
}
