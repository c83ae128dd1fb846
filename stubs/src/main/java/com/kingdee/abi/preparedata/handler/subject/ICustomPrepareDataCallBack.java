// Stand-in for the engine's call-back at the end of a theme's data preparation.
package com.kingdee.abi.preparedata.handler.subject;

import com.kingdee.abi.common.cache.ThemeDataSource;

public interface ICustomPrepareDataCallBack {
	void finishCustomTask(ThemeDataSource themeDataSource);
}
