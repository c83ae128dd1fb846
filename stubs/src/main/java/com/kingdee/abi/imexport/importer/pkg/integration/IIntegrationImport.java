// Stand-in for the engine's interface of an integration importer of package import.
package com.kingdee.abi.imexport.importer.pkg.integration;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.imexport.importer.pkg.model.ImportParamModel;

public interface IIntegrationImport {
	void importIntegrationWithoutTx(UserContext userContext, IDBExecutor dbExecutor, ImportParamModel importParamModel);
}
