// Stand-in for the engine's language context of a user; the stand-ins render in one language, the default locale's.
package com.kingdee.abi.common.i18n;

import java.util.Locale;

public class I18nContext {
	public LanManager getLanManager() {
		return new LanManager(Locale.getDefault());
	}
}
