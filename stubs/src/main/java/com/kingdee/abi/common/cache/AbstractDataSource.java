// Stand-in for the engine's data source of an opened page, cached in the user session as JSON typed by "@type".
package com.kingdee.abi.common.cache;

import com.alibaba.fastjson.annotation.JSONType;

@JSONType(seeAlso = { ThemeDataSource.class, FormDataSource.class })
public abstract class AbstractDataSource {
	public static String getCacheKey(String tag) {
		return "dataSource." + tag;
	}
}
