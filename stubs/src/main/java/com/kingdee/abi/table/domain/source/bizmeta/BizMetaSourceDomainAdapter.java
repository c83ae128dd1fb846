// Stand-in for the engine's adapter that lets a business-metadata source domain serve the data-table side.
package com.kingdee.abi.table.domain.source.bizmeta;

import com.kingdee.abi.data.domain.source.bizmeta.AbstractBizMetaSourceDomain;

public class BizMetaSourceDomainAdapter {
	public BizMetaSourceDomainAdapter(AbstractBizMetaSourceDomain domain) {
	}
}
