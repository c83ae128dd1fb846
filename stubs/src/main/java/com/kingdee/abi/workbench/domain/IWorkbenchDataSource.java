// Stand-in for the engine's interface of the workbench's data sources as its AI reads them.
package com.kingdee.abi.workbench.domain;

import java.sql.SQLException;
import java.util.List;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.workbench.model.ReferenceMap;
import com.kingdee.abi.workbench.model.StatisticsInfo;
import com.kingdee.abi.workbench.model.gpt.WorkbenchDataSource;

public interface IWorkbenchDataSource {
	List<WorkbenchDataSource> getDataSourceByWorkbenchId(String workbenchId) throws AbstractException, SQLException;

	List<WorkbenchDataSource> getDataSourceByReferenceMap(String workbenchId, ReferenceMap refMap) throws AbstractException, SQLException;

	StatisticsInfo getStatisticsInfo(ReferenceMap refMap) throws AbstractException;
}
