// Stand-in for the engine's source domain registry: the domain of each business-metadata source type, found by a
// source's type.
package com.kingdee.abi.data.domain.source;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.kingdee.abi.data.exception.UnSupportDataSourceException;
import com.kingdee.abi.data.model.designtime.AbstractSource;

public class SourceDomainFactory {
	private static final Map<String, AbstractDataSourceDomain> DOMAINS = new ConcurrentHashMap<>();

	public static void setBizMetaSourceDomainImp(String bizMetaType, AbstractDataSourceDomain domain) {
		DOMAINS.put(bizMetaType, domain);
	}

	public static AbstractDataSourceDomain getSourceDomain(AbstractSource source) throws UnSupportDataSourceException {
		AbstractDataSourceDomain domain = DOMAINS.get(source.getType());
		if (domain == null) {
			throw new UnSupportDataSourceException("no domain for source type: " + source.getType());
		}
		return domain;
	}
}
