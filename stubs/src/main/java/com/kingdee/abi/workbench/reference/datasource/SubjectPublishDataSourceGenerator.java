// Stand-in for the engine's data source of a subject publish: the subject it was published from (its tag).
package com.kingdee.abi.workbench.reference.datasource;

import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.workbench.model.gpt.WorkbenchDataSource;

public class SubjectPublishDataSourceGenerator implements IPublishDataSourceGenerator {
	@Override
	public WorkbenchDataSource generate(PublishPO publish) {
		WorkbenchDataSource dataSource = new WorkbenchDataSource();
		dataSource.setId(publish.getTagId());
		dataSource.setName(publish.getName());
		dataSource.setSourceType(publish.getSource());
		return dataSource;
	}
}
