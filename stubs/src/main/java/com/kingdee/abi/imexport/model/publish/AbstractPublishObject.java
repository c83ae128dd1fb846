// Stand-in for the engine's publish in a package.
package com.kingdee.abi.imexport.model.publish;

import com.kingdee.abi.publish.model.PublishPO;

public abstract class AbstractPublishObject {
	private final PublishPO publishPO;

	protected AbstractPublishObject(PublishPO publishPO) {
		this.publishPO = publishPO;
	}

	public PublishPO getPublishPO() {
		return publishPO;
	}
}
