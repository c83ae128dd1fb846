// Stand-in for the engine's domain base of business-metadata sources.
package com.kingdee.abi.data.domain.source.bizmeta;

import com.kingdee.abi.data.domain.source.AbstractDataSourceDomain;

public abstract class AbstractBizMetaSourceDomain extends AbstractDataSourceDomain {
}
