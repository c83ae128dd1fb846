// Stand-in for the engine's domain of one source type: what the engine asks of a source (its objects, the entities of
// an object, rows, checks and titles). An operation that a source's domain does not override is not supported by it;
// the checks and hooks pass by default. checkEntityPermission by source checks for the source's user.
package com.kingdee.abi.data.domain.source;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.exception.SubjectDataModelingException;
import com.kingdee.abi.data.exception.UnSupportDataSourceException;
import com.kingdee.abi.data.exception.entity.EntityPermissionServiceException;
import com.kingdee.abi.data.exception.entity.NoEntityPermissionException;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.data.model.runtime.ProgressProcessor;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.RuntimeProperty;
import com.kingdee.abi.data.model.vo.AbstractNode;
import com.kingdee.abi.data.model.vo.DesigntimeDataObject;
import com.kingdee.abi.data.model.vo.PreviewDataModel;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceException;
import com.kingdee.abi.datasource.meta.DSMetaEntity;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.spec.AbstractSingleDataSourceVisitor;
import com.kingdee.abi.datasource.spec.IDataSourceWriter;

public abstract class AbstractDataSourceDomain {
	private UnSupportDataSourceException unsupported(String operation) {
		return new UnSupportDataSourceException(getClass().getSimpleName() + " does not support " + operation);
	}

	public AbstractNode getUsableEntities(UserContext userContext, AbstractSource source) throws AbstractSourceException {
		throw unsupported("getUsableEntities");
	}

	public DesigntimeDataObject getDesigntimeDataObject(UserContext userContext, AbstractSource source, String associateName)
			throws AbstractSourceException {
		throw unsupported("getDesigntimeDataObject");
	}

	public PreviewDataModel getPreviewData(UserContext userContext, RuntimeEntity runtimeEntity, int rows) throws AbstractSourceException {
		throw unsupported("getPreviewData");
	}

	public long getDataCount(UserContext userContext, RuntimeEntity runtimeEntity) throws AbstractSourceException {
		throw unsupported("getDataCount");
	}

	public String extractData(UserContext userContext, IDataSourceWriter dataSourceWriter, RuntimeEntity runtimeEntity,
			ProgressProcessor progressProcessor) throws DataSourcePersistenceException, AbstractSourceException, InterruptedException,
			AbstractIntegratedException {
		throw unsupported("extractData");
	}

	public String scanAllEntity(UserContext userContext, AbstractSource source) throws SubjectDataModelingException, AbstractIntegratedException {
		throw new SubjectDataModelingException(getClass().getSimpleName() + " does not support scanAllEntity");
	}

	public String getEntityTitle(UserContext userContext, AbstractEntity entity) {
		return entity.getName();
	}

	public void initEntityTitle(UserContext userContext, Entity entity, AbstractSource source) {
		entity.setTitle(getEntityTitle(userContext, entity));
	}

	public void checkEntityPermission(UserContext userContext, Entity entity, AbstractSource source) throws AbstractSourceException {
		checkEntityPermission(userContext, entity, userContext.getUserId());
	}

	public void checkEntityPermission(UserContext userContext, Entity entity, String owner)
			throws NoEntityPermissionException, EntityPermissionServiceException {
	}

	public void checkSupportQingAnalysis(UserContext userContext, Entity entity) throws AbstractSourceException {
	}

	public void checkSourceLegality(UserContext userContext, AbstractSource source, List<Entity> entityArrayList, AbstractDataSourceDomain domain) {
	}

	public boolean isUniqueField(UserContext userContext, RuntimeEntity runtimeEntity, String propertyName) throws AbstractSourceException {
		for (RuntimeProperty runtimeProperty : runtimeEntity.getSelectedPriProperties()) {
			if (runtimeProperty.getProperty().getName().equals(propertyName)) {
				return isDataFieldUnique(userContext, runtimeEntity, runtimeProperty);
			}
		}
		return false;
	}

	protected boolean isDataFieldUnique(UserContext userContext, RuntimeEntity runtimeEntity, RuntimeProperty fieldName)
			throws AbstractSourceException {
		return false;
	}

	public boolean isOkForMySQLMoreThan61Tables(UserContext userContext, Entity entity, AbstractSource source) throws AbstractSourceException {
		return true;
	}

	public RuntimeEntity newRuntimeEntity(AbstractEntity designtimeDataObject, Map<String, AbstractEntity> entityMap,
			Set<String> whitePropertySet, AbstractSource source, UserContext userContext, String ownerId) {
		return new RuntimeEntity(designtimeDataObject, whitePropertySet, source, userContext, ownerId);
	}

	public void addDataSourceCloseListener(IDataSourceWriter dataSourceWriter, RuntimeEntity runtimeEntity) {
	}

	public boolean isDesignDataObjCachable() {
		return false;
	}

	public boolean supportEntityFixOnSchedule() {
		return false;
	}

	protected boolean isNeedRemoveNotExistedProperty(Entity local, Property notExistProp) {
		return true;
	}

	public AbstractSingleDataSourceVisitor createEntityExtractModelDataSourceVisitor(AbstractEntity abstractEntity, DSMetaEntity dsMetaEntity,
			AbstractSingleDataSourceVisitor dataSourceVisitor) {
		return dataSourceVisitor;
	}

	public void fixRuntimeExtractModeDSMetaEntity(AbstractEntity entity, DSMetaEntity dsMetaEntity, MetaInfo metaInfo) {
	}

	public void fixEntityExtension(UserContext userContext, Entity local, DesigntimeDataObject designtimeDataObject) {
	}

	public void fixEntityPkFilterItem(Entity target) {
	}
}
