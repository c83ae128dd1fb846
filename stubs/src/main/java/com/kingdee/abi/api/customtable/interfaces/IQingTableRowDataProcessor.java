// Stand-in for the engine's extension that adjusts each row of a table (by field name) before it is used.
package com.kingdee.abi.api.customtable.interfaces;

import java.util.Map;

public interface IQingTableRowDataProcessor {
	void prepareParamDatas(Map<String, Object> paramDatas);

	void processRowData(Map<String, Object> rowData);

	void dispose();
}
