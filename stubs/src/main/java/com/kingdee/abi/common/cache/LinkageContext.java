// Stand-in for the engine's linkage context: the linkage form information collected per entity name.
package com.kingdee.abi.common.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkageContext {
	private final Map<String, LinkageFormInfo> linkageFormInfos = new LinkedHashMap<>();

	public void addLinkageFormInfo(String entityName, LinkageFormInfo linkageFormInfo) {
		linkageFormInfos.put(entityName, linkageFormInfo);
	}

	public Map<String, LinkageFormInfo> getLinkageFormInfos() {
		return linkageFormInfos;
	}
}
