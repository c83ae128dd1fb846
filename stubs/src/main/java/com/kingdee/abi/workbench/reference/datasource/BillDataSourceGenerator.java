// Stand-in for the engine's data source of a bill publish: the bill's form (its tag), named as the platform names it.
package com.kingdee.abi.workbench.reference.datasource;

import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.util.IntegratedHelper;
import com.kingdee.abi.workbench.model.gpt.WorkbenchDataSource;

public class BillDataSourceGenerator extends SubjectPublishDataSourceGenerator {
	@Override
	public WorkbenchDataSource generate(PublishPO publish) {
		WorkbenchDataSource dataSource = super.generate(publish);
		dataSource.setName(IntegratedHelper.queryFormDisplayName(publish.getTagId()));
		return dataSource;
	}
}
