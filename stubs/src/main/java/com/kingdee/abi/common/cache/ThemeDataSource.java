// Stand-in for the engine's data source of an opened theme ("@type":"theme").
package com.kingdee.abi.common.cache;

import com.alibaba.fastjson.annotation.JSONType;

@JSONType(typeName = "theme")
public class ThemeDataSource extends AbstractDataSource {
	private String themeId;

	public String getThemeId() {
		return themeId;
	}
}
