// Stand-in for the engine's interface of reference handlers that export and import the references of publications.
package com.kingdee.abi.dashboard.reference;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.zip.ZipOutputStream;

import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.dashboard.model.ReferenceMap;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.imagelibrary.exception.ImglibException;
import com.kingdee.abi.manage.exception.ImportThemeException;
import com.kingdee.abi.manage.imexport.model.po.IDashboardExportFilePathGetter;
import com.kingdee.abi.manage.imexport.model.po.dashboard.ExportDsbSchemaProperty;
import com.kingdee.abi.manage.imexport.model.runtime.DashboardImportModel;
import com.kingdee.abi.manage.imexport.model.runtime.DashboardPublishImportModel;

public interface IExImportPublishable {
	void exportPublishedRefContent(String publishId, String folderPath, ReferenceMap refMap,
			IDashboardExportFilePathGetter dashboardExportFilePathGetter, ZipOutputStream zos)
			throws IOException, SQLException, ImglibException, AbstractIntegratedException;

	List<ReferenceMap> importPublishedRefContent(String publishId, DashboardImportModel dsbImportModel,
			DashboardPublishImportModel dashboardPublishImportModel, List<IFile> successImportFile)
			throws ImportThemeException, AbstractIntegratedException;

	void separateImportModel(DashboardPublishImportModel dsbPublishImportModel, ExportDsbSchemaProperty dsbSchemaProperty, String schemaFileKey);
}
