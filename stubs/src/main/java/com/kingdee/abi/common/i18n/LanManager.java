// Stand-in for the engine's language manager: the locale of a user.
package com.kingdee.abi.common.i18n;

import java.util.Locale;

public class LanManager {
	private final Locale locale;

	public LanManager(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}
}
