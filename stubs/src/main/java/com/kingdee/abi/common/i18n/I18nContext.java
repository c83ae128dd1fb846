// Stand-in for the engine's language context of a user; the stand-ins render in one language.
package com.kingdee.abi.common.i18n;

public class I18nContext {
}
