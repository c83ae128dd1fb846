/*
 * Gives the published-dashboard service its data source creators by passing the table id, plus the
 * inherited user context and database executor, to DataSourceCreatorFactory.
 */
package kd.bos.mservice.abi.newdashboard;

import com.kingdee.abi.common.datasource.DataSourceCreatorFactory;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.newdashboard.AbstractPublishDashboardService;

public class PublishDashboardService extends AbstractPublishDashboardService {

	@Override
	protected AbstractDomain.IDataSourceCreator createDataSourceCreatorByTableId(String tableId) {
		return DataSourceCreatorFactory.getDataSourceCreator(getUserContext(), getDBExecutor(), tableId);
	}


}
