// Stand-in for the engine's importer of code-table references: points a reference at the code table's new id
// when this import brought one.
package com.kingdee.abi.imexport.importer.pkg.source;

import java.util.Map;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.core.model.analysis.common.OutsideReference;
import com.kingdee.abi.imexport.importer.pkg.model.ImportParamModel;

public class CodeImporter {
	public CodeImporter(UserContext userContext, IDBExecutor dbExecutor, ITransactionManagement tx) {
	}

	public void importOutSideReference(Map<String, String> importIds, ImportParamModel importParamModel, OutsideReference outsideReference) {
		String newId = importIds.get(outsideReference.getRefToId());
		if (newId != null) {
			outsideReference.setRefToId(newId);
		}
	}
}
