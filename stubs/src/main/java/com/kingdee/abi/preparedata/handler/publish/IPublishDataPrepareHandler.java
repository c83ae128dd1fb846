// Stand-in for the engine's interface of handlers that prepare the data of a published item of their source type.
package com.kingdee.abi.preparedata.handler.publish;

import com.kingdee.abi.publish.model.PublishPO;

public interface IPublishDataPrepareHandler {
	void createPublishDataSource(PublishPO publishPO, boolean isEditScene);
}
