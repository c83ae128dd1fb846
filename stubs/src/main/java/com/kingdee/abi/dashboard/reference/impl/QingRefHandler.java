// Stand-in for the engine's handler of references to the engine's own publications: it keeps the references of
// dashboards, publications and timed pushes; building data sources, preparing data and exporting or importing
// reference content are the engine's heavy work and not done by this stand-in.
package com.kingdee.abi.dashboard.reference.impl;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipOutputStream;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.ref.model.RefTypeEnum;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.dashboard.exception.DashboardException;
import com.kingdee.abi.dashboard.model.ReferenceMap;
import com.kingdee.abi.dashboard.reference.AbstractRefHandler;
import com.kingdee.abi.dashboard.reference.IExImportPublishable;
import com.kingdee.abi.dashboard.reference.IExImportable;
import com.kingdee.abi.dashboard.reference.IPrepareDataable;
import com.kingdee.abi.dashboard.reference.IPublishable;
import com.kingdee.abi.dashboard.reference.ITimingPushable;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.manage.domain.AbstractThemeManageDomain;
import com.kingdee.abi.manage.imexport.model.po.IDashboardExportFilePathGetter;
import com.kingdee.abi.manage.imexport.model.po.dashboard.ExportDsbSchemaProperty;
import com.kingdee.abi.manage.imexport.model.runtime.DashboardImportModel;
import com.kingdee.abi.manage.imexport.model.runtime.DashboardPublishImportModel;
import com.kingdee.abi.preparedata.cache.ProgressModel;
import com.kingdee.abi.preparedata.handler.AbstractPrepareDataHandler;
import com.kingdee.abi.preparedata.preparedatacontext.IPrepareDataContext;
import com.kingdee.abi.publish.domain.CommonPublishDomain;
import com.kingdee.abi.publish.model.PublishPO;

public class QingRefHandler extends AbstractRefHandler implements IExImportable, IPublishable, IExImportPublishable, ITimingPushable, IPrepareDataable {
	public QingRefHandler(RefTypeEnum refType) {
		setRefType(refType);
	}

	private static void put(String ownerId, ReferenceMap refMap) {
		remove(ownerId, refMap.getRefToId());
		getReferences(ownerId).add(refMap);
	}

	private static void remove(String ownerId, String refToId) {
		getReferences(ownerId).removeIf(ref -> Objects.equals(ref.getRefToId(), refToId));
	}

	private static String pushOwner(String sourceId, int sourceType) {
		return sourceType + "/" + sourceId;
	}

	@Override
	public void saveOrUpdateReference(String dsbId, ReferenceMap refMap) {
		put(dsbId, refMap);
	}

	@Override
	public void copyReference(String fromDsbId, String toDsbId, ReferenceMap refMap, List<AbstractThemeManageDomain.IFileRollback> rollbackCollector) {
		ReferenceMap copy = new ReferenceMap();
		copy.setRefType(refMap.getRefType());
		copy.setRefToId(refMap.getRefToId());
		copy.setFileKey(refMap.getFileKey());
		put(toDsbId, copy);
	}

	@Override
	public void copyExecutionReference(String fromDsbId, String toDsbId, ReferenceMap refMap, List<AbstractThemeManageDomain.IFileRollback> rollbackCollector,
			int type) {
		copyReference(fromDsbId, toDsbId, refMap, rollbackCollector);
	}

	@Override
	public void deleteReference(String dsbId, ReferenceMap refMap) {
		remove(dsbId, refMap.getRefToId());
	}

	@Override
	public ReferenceMap createRefMap(String refToId) {
		ReferenceMap refMap = new ReferenceMap();
		refMap.setRefType(refType.toPersistance());
		refMap.setRefToId(refToId);
		return refMap;
	}

	/**
	 * The content of a reference is the publication it refers to.
	 */
	@Override
	public void addRefContent(Map<String, String> params, Map<String, Object> result) throws AbstractException {
		try {
			result.put("refPublish", new CommonPublishDomain(userContext, tx, dbExecutor).loadPublishInfo(params.get("refToId")));
		} catch (SQLException e) {
			throw new DashboardException(e);
		}
	}

	@Override
	public void savePublishReference(String dsbId, String publishId, ReferenceMap refMap, ModelBook modelBook) {
		put(publishId, refMap);
	}

	@Override
	public void deletePublishContent(String publishId) {
		removeReferences(publishId);
	}

	@Override
	public void updatePublishedRef(String publishId, ReferenceMap refMap) {
		put(publishId, refMap);
	}

	@Override
	public void deletePublishedRef(String publishId, String refUid, String refToId) {
		remove(publishId, refToId);
	}

	@Override
	public void saveTimingPushReference(String dashboardUniqueId, String sourceId, int sourceType, ReferenceMap refItem) {
		put(pushOwner(sourceId, sourceType), refItem);
	}

	@Override
	public void updateTimingPushReference(String sourceId, int sourceType, ReferenceMap refItem) {
		put(pushOwner(sourceId, sourceType), refItem);
	}

	@Override
	public void deleteTimingPushReference(String sourceId, ReferenceMap refMap, int sourceType) {
		remove(pushOwner(sourceId, sourceType), refMap.getRefToId());
	}

	@Override
	public void createPublishedCarryDataDataSource(String tag, PublishPO publishPO, ReferenceMap referenceMap) {
		throw heavyWork();
	}

	@Override
	public void exportPublishedRefContent(String publishId, String folderPath, ReferenceMap refMap,
			IDashboardExportFilePathGetter dashboardExportFilePathGetter, ZipOutputStream zos) {
		throw heavyWork();
	}

	@Override
	public List<ReferenceMap> importPublishedRefContent(String publishId, DashboardImportModel dsbImportModel,
			DashboardPublishImportModel dashboardPublishImportModel, List<IFile> successImportFile) {
		throw heavyWork();
	}

	@Override
	public void separateImportModel(DashboardPublishImportModel dsbPublishImportModel, ExportDsbSchemaProperty dsbSchemaProperty, String schemaFileKey) {
		throw heavyWork();
	}

	@Override
	public void exportRefContent(String dsbId, String dsbFolderPath, boolean isPreset, ReferenceMap referenceMap, ZipOutputStream zos) {
		throw heavyWork();
	}

	@Override
	public void importRefContent(String dsbId, DashboardImportModel dsbImportModel, List<IFile> successImportFile) {
		throw heavyWork();
	}

	@Override
	public void separateImportModel(DashboardImportModel dsbImportModel, ExportDsbSchemaProperty dsbSchemaProperty, String schemaFileKey) {
		throw heavyWork();
	}

	@Override
	public String getPrepareDataTag(String tag, String refToId) {
		throw heavyWork();
	}

	@Override
	public IPrepareDataContext getDataPrepareContext(String tag, String refToId, boolean isStartBySchedule, boolean isFirstFromCache,
			ProgressModel progressModel) {
		throw heavyWork();
	}

	@Override
	public AbstractPrepareDataHandler getDataPrepareHandler(IPrepareDataContext prepareDataContext) {
		throw heavyWork();
	}

	private UnsupportedOperationException heavyWork() {
		return new UnsupportedOperationException("reference content of " + refType + " is not built by this stand-in");
	}
}
