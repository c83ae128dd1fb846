// Stand-in for the engine's interface of a handler of one kind of workbench reference: the reference itself, the
// schema the workbench shows of it, and what it offers the workbench's AI.
package com.kingdee.abi.workbench.reference;

import java.sql.SQLException;
import java.util.List;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.workbench.model.ReferenceMap;
import com.kingdee.abi.workbench.model.StatisticsInfo;
import com.kingdee.abi.workbench.model.VersionedModelBook;
import com.kingdee.abi.workbench.model.gpt.WorkbenchDataSource;

public interface IRefHandler {
	void fillRefExt(String workbenchId, ReferenceMap refMap) throws AbstractException, SQLException;

	void saveOrUpdateReference(String workbenchId, ReferenceMap refMap) throws AbstractException, SQLException;

	void deleteReference(String workbenchId, ReferenceMap refMap) throws AbstractException, SQLException;

	ReferenceMap createReferenceMapWithSchemaId(String refToId) throws AbstractException, SQLException;

	VersionedModelBook loadSchema(String workbenchId, ReferenceMap refMap) throws AbstractException, SQLException;

	void saveSchema(String workbenchId, ReferenceMap refMap, ModelBook modelBook) throws AbstractException, SQLException;

	void saveGPTGenerateSchema(String workbenchId, ReferenceMap refMap, ModelBook modelBook) throws AbstractException, SQLException;

	void resetSchema(String workbenchId, ReferenceMap refMap) throws AbstractException, SQLException;

	List<WorkbenchDataSource> getDataSource(String workbenchId, ReferenceMap refMap) throws AbstractException, SQLException;

	StatisticsInfo getStatisticsInfo(ReferenceMap refMap) throws AbstractException;
}
