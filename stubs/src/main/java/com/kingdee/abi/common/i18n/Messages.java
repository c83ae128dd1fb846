// Stand-in for the engine's message resources: the resource projects texts belong to; a text is the default the caller
// gives, whatever the user's or language context.
package com.kingdee.abi.common.i18n;

import com.kingdee.abi.common.context.UserContext;

public class Messages {
	public enum ProjectName {
		ABI_THEME, MSERVICE_ABI, ABI_DATA
	}

	public static String getMLS(String key, String defaultText, ProjectName projectName) {
		return defaultText;
	}

	public static String getMLS(UserContext userContext, String key, String defaultText, ProjectName projectName) {
		return defaultText;
	}

	public static String getMLS(I18nContext i18nContext, String key, String defaultText, ProjectName projectName) {
		return defaultText;
	}
}
