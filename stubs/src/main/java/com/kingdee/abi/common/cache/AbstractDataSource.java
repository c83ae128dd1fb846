// Stand-in for the engine's data source of an opened page, cached in the sessions as JSON typed by "@type" under its
// data tag: when its data was extracted, by whose data, when it was last used; extracted data has no table read
// directly.
package com.kingdee.abi.common.cache;

import com.alibaba.fastjson.annotation.JSONType;

@JSONType(seeAlso = { ThemeDataSource.class, FormDataSource.class })
public abstract class AbstractDataSource {
	private String tag;

	private long extractDataTime;

	private String originalCreatorId;

	private long lastVisitTime;

	public static String getCacheKey(String tag) {
		return "dataSource." + tag;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public long getExtractDataTime() {
		return extractDataTime;
	}

	public void setExtractDataTime(long extractDataTime) {
		this.extractDataTime = extractDataTime;
	}

	public String getOriginalCreatorId() {
		return originalCreatorId;
	}

	public void setOriginalCreatorId(String originalCreatorId) {
		this.originalCreatorId = originalCreatorId;
	}

	public long getLastVisitTime() {
		return lastVisitTime;
	}

	public void setLastVisitTime(long lastVisitTime) {
		this.lastVisitTime = lastVisitTime;
	}

	public boolean hasDirectModeTable() {
		return false;
	}
}
