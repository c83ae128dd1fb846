// Stand-in for the engine's interface of a builder of the data source a publish offers the workbench's AI.
package com.kingdee.abi.workbench.reference.datasource;

import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.workbench.model.gpt.WorkbenchDataSource;

public interface IPublishDataSourceGenerator {
	WorkbenchDataSource generate(PublishPO publish);
}
