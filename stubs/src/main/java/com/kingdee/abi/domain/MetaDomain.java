// Stand-in for the engine's meta domain: the meta of the data source that the creator makes.
package com.kingdee.abi.domain;

import com.kingdee.abi.core.model.meta.Meta;

public class MetaDomain {
	public MetaDomain(AbstractDomain.IDataSourceCreator dataSourceCreator) {
	}

	public Meta getMeta() {
		return new Meta();
	}
}
