// Stand-in for the engine's source domain registry of the data-table side, by business-metadata type.
package com.kingdee.abi.table.domain.source;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.kingdee.abi.table.domain.source.bizmeta.BizMetaSourceDomainAdapter;

public class SourceDomainFactory {
	private static final Map<String, BizMetaSourceDomainAdapter> DOMAINS = new ConcurrentHashMap<>();

	public static void setBizMetaSourceDomainImp(String bizMetaType, BizMetaSourceDomainAdapter domain) {
		DOMAINS.put(bizMetaType, domain);
	}
}
