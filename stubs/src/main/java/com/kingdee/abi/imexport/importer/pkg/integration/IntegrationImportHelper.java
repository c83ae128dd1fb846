// Stand-in for the engine's registry of integration importers by integrated type; runs them all on an import.
package com.kingdee.abi.imexport.importer.pkg.integration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.imexport.importer.pkg.model.ImportParamModel;
import com.kingdee.abi.imexport.model.integration.IntegratedType;

public class IntegrationImportHelper {
	private static final Map<IntegratedType, IIntegrationImport> IMPORTERS = new ConcurrentHashMap<>();

	public static void regist(IntegratedType type, IIntegrationImport importer) {
		IMPORTERS.put(type, importer);
	}

	public static void importIntegrationWithoutTx(UserContext userContext, IDBExecutor dbExecutor, ImportParamModel importParamModel) {
		for (IIntegrationImport importer : IMPORTERS.values()) {
			importer.importIntegrationWithoutTx(userContext, dbExecutor, importParamModel);
		}
	}
}
