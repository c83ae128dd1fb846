// Stand-in for the engine's interface of reference handlers that export and import the references of dashboards.
package com.kingdee.abi.dashboard.reference;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.zip.ZipOutputStream;

import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.core.exception.PersistentModelParseException;
import com.kingdee.abi.core.exception.PersistentModelTooModernException;
import com.kingdee.abi.dashboard.model.ReferenceMap;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.imagelibrary.exception.ImglibException;
import com.kingdee.abi.manage.imexport.model.po.dashboard.ExportDsbSchemaProperty;
import com.kingdee.abi.manage.imexport.model.runtime.DashboardImportModel;

public interface IExImportable {
	void exportRefContent(String dsbId, String dsbFolderPath, boolean isPreset, ReferenceMap referenceMap, ZipOutputStream zos)
			throws IOException, AbstractIntegratedException, SQLException, ImglibException;

	void importRefContent(String dsbId, DashboardImportModel dsbImportModel, List<IFile> successImportFile)
			throws PersistentModelParseException, PersistentModelTooModernException, AbstractIntegratedException, SQLException, ImglibException, IOException;

	void separateImportModel(DashboardImportModel dsbImportModel, ExportDsbSchemaProperty dsbSchemaProperty, String schemaFileKey);
}
