// Stand-in for the engine's registry of linkage-capable source domains, by source type.
package com.kingdee.abi.linkage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LinkageSourceDomainFactory {
	private static final Map<String, ILinkageSourceSupporter> DOMAINS = new ConcurrentHashMap<>();

	public static void setLinkageSourceDomain(String sourceType, ILinkageSourceSupporter domain) {
		DOMAINS.put(sourceType, domain);
	}

	public static ILinkageSourceSupporter getLinkageSourceDomain(String sourceType) {
		return DOMAINS.get(sourceType);
	}
}
