// Stand-in for the engine's AI recall over one kind of data source: data-set description, filter values, queries.
package com.kingdee.abi.ai.recall.domain;

import java.sql.SQLException;
import java.util.List;

import com.kingdee.abi.ai.recall.model.dto.DatasetInfoDTO;
import com.kingdee.abi.ai.recall.model.dto.FilterValuesResultDTO;
import com.kingdee.abi.ai.recall.model.dto.SqlExecuteResultDTO;
import com.kingdee.abi.ai.recall.param.GetDatasetInfoParam;
import com.kingdee.abi.ai.recall.param.RecallFilterValuesParam;
import com.kingdee.abi.ai.recall.param.SqlExecuteParam;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;

public interface RecallDomain {
	DatasetInfoDTO getDatasetInfo(GetDatasetInfoParam param);

	List<FilterValuesResultDTO> recallFilterValues(List<RecallFilterValuesParam> paramsList);

	SqlExecuteResultDTO sqlExecute(SqlExecuteParam param) throws AbstractDataSourceException, SQLException, AbstractIntegratedException;
}
