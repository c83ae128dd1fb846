// Stand-in for the engine's map importer: packages of the stand-in carry no map files, so a map "imports" only
// when the target already holds it (T_ABI_MAP), under the same id.
package com.kingdee.abi.imexport.importer.pkg.source;

import java.sql.SQLException;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.imexport.importer.pkg.model.ImportParamModel;
import com.kingdee.abi.map.dao.MapManageDao;

public class MapImporter {
	private final MapManageDao mapManageDao = new MapManageDao();

	public void setDBExecutor(IDBExecutor dbExecutor) {
		mapManageDao.setDBExecutor(dbExecutor);
	}

	public void setUserContext(UserContext userContext) {
	}

	public String doImportWithoutTx(ImportParamModel importParamModel, String mapId) throws AbstractIntegratedException, SQLException {
		return mapManageDao.loadMapWithGroupName(mapId) != null ? mapId : null;
	}
}
