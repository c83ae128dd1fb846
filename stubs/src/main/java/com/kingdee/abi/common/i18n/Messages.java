// Stand-in for the engine's message resources: the resource projects texts belong to; a text is the default the caller
// gives.
package com.kingdee.abi.common.i18n;

public class Messages {
	public enum ProjectName {
		MSERVICE_ABI
	}

	public static String getMLS(String key, String defaultText, ProjectName projectName) {
		return defaultText;
	}
}
