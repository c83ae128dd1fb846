/*
 * Serves a "super query" data source by converting its SuperQuerySource into a DBSource through
 * BizSourceConversionStrategyImpl and handing each data operation to a new DBSourceDelegateDomain
 * built on that DBSource and a matching connection factory. checkEntityPermission fetches the
 * design-time structure ahead of time and stores either the structure as JSON or an error-state
 * name in the global session for 60 seconds. getDesigntimeDataObject and extractData later read
 * those entries once and remove them. The entries are keyed by prefix, user id and associate name.
 * Failures are turned into super-query exceptions whose type depends on whether the current user
 * owns the source.
 */
package kd.bos.mservice.abi.data.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.exception.AbstractSystemException;
import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.common.session.IGlobalSession;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.data.domain.source.AbstractDataSourceDomain;
import com.kingdee.abi.data.domain.source.bizmeta.AbstractBizMetaSourceDomain;
import com.kingdee.abi.data.domain.source.db.impl.DBSourceDelegateDomain;
import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.exception.SubjectDataModelingException;
import com.kingdee.abi.data.exception.db.DBExcuseException;
import com.kingdee.abi.data.exception.db.SuperQueryMissPhysicalTableException;
import com.kingdee.abi.data.exception.db.SuperQueryMissTableException;
import com.kingdee.abi.data.exception.db.SuperQueryNoSchemaPermException;
import com.kingdee.abi.data.exception.db.SuperQueryUnDeployException;
import com.kingdee.abi.data.exception.entity.NoEntityPermissionException;
import com.kingdee.abi.data.exception.superquery.SuperQueryExecuteException;
import com.kingdee.abi.data.exception.superquery.SuperQueryNoPhysicalTableException;
import com.kingdee.abi.data.exception.superquery.SuperQueryNoSchemaAuthException;
import com.kingdee.abi.data.exception.superquery.SuperQueryOwnerMissTableException;
import com.kingdee.abi.data.exception.superquery.SuperQueryTableNotFoundException;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.EntityErrorInfo;
import com.kingdee.abi.data.model.designtime.EntityErrorState;
import com.kingdee.abi.data.model.designtime.source.DBSource;
import com.kingdee.abi.data.model.designtime.source.SuperQuerySource;
import com.kingdee.abi.data.model.runtime.ProgressProcessor;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.RuntimeProperty;
import com.kingdee.abi.data.model.vo.AbstractNode;
import com.kingdee.abi.data.model.vo.DesigntimeDataObject;
import com.kingdee.abi.data.model.vo.FolderNode;
import com.kingdee.abi.data.model.vo.PreviewDataModel;
import com.kingdee.abi.datasource.spec.IDataSourceWriter;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.util.IntegratedHelper;
import com.kingdee.abi.util.JsonUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.mservice.abishared.integration.bizstrategyimpl.BizSourceConversionStrategyImpl;

/**
 * Keeps no instance state of its own; everything shared between calls lives in the global session,
 * so one instance can serve any user.
 */
public class SuperQuerySourceDomain extends AbstractBizMetaSourceDomain {
    /**
     * cacheKey 前缀
     */
    private static final String META_KEY = "sq_meta_key";
    /**
     * Prefix for the key holding an EntityErrorState name; both keys are built as prefix + "_" +
     * userId + "_" + associateName, so user "u1" and associate name "dbo.t_user" give
     * "sq_meta_key_u1_dbo.t_user" and "sq_meta_error_key_u1_dbo.t_user".
     */
    private static final String META_ERROR_KEY = "sq_meta_error_key";

    /**
     * 获取可用实体
     *
     * @return 树形结构的根节点
     * @throws AbstractSourceException exception
     */
    @Override
    public AbstractNode getUsableEntities(UserContext userContext, AbstractSource source) throws AbstractSourceException {
        // Any failure, including a ClassCastException from the source or root casts, is wrapped in
        // DBExcuseException, so callers see one exception type.
        try {
            DBSource dbSource = createDBSource((SuperQuerySource)source);
            DBSourceDelegateDomain dbTableSource = new DBSourceDelegateDomain(dbSource, BizSourceConversionStrategyImpl.createConnFactory(dbSource));
            FolderNode root = (FolderNode)dbTableSource.getUsableEntities(userContext);
            return root;
        } catch (Exception e) {
            throw new DBExcuseException(e);
        }
    }

    /**
     * 获取可用模式。
     *
     * @return 可用模式集合
     */
    public Map<String, String> getUsableSchemas(UserContext userContext, AbstractSource source) throws AbstractSourceException, AbstractIntegratedException {
        // Unlike its neighbours this method has no try block, so conversion and delegate
        // exceptions reach the caller unwrapped.
        DBSource dbSource = createDBSource((SuperQuerySource)source);
        DBSourceDelegateDomain dbTableSource = new DBSourceDelegateDomain(dbSource, BizSourceConversionStrategyImpl.createConnFactory(dbSource));
        return dbTableSource.getUsableSchemas(userContext);
    }

    /**
     * 获取实体数据数量。
     *
     * @return 总数量
     *
     * @throws AbstractSourceException exception
     */
    public long getDataCount(UserContext userContext, RuntimeEntity runtimeEntity) throws AbstractSourceException {
        try {
            // The source comes from the runtime entity rather than a parameter and must be a
            // SuperQuerySource; a wrong type surfaces as DBExcuseException.
            DBSource dbSource = createDBSource((SuperQuerySource)runtimeEntity.getSource());
            DBSourceDelegateDomain dbTableSource = new DBSourceDelegateDomain(dbSource, BizSourceConversionStrategyImpl.createConnFactory(dbSource));
            long dataCount = dbTableSource.getDataCount(userContext, runtimeEntity);
            return dataCount;
        } catch (Exception e) {
            throw new DBExcuseException(e);
        }
    }

    /**
     * 获取n行数据。
     *
     * @param rows 行数
     *
     * @return 预览模型
     *
     * @throws AbstractSourceException exception
     */
    @Override
    public PreviewDataModel getPreviewData(UserContext userContext, RuntimeEntity runtimeEntity, int rows) throws AbstractSourceException {
        try {
            DBSource dbSource = createDBSource((SuperQuerySource)runtimeEntity.getSource());
            DBSourceDelegateDomain dbTableSource = new DBSourceDelegateDomain(dbSource, BizSourceConversionStrategyImpl.createConnFactory(dbSource));
            // The row count is passed to the delegate unchanged; any limit on it is left to
            // DBSourceDelegateDomain.
            PreviewDataModel previewDataModel = dbTableSource.getPreviewData(userContext, runtimeEntity, rows);
            return previewDataModel;
        } catch (Exception e) {
            throw new DBExcuseException(e);
        }
    }

    private DBSource createDBSource(SuperQuerySource superQuerySource) {
        // Every public method funnels through here, so each call builds a fresh DBSource; settings
        // applied to one, such as the query-entries flag, do not carry over to later calls.
        DBSource dbSource = BizSourceConversionStrategyImpl.createDBSource(superQuerySource);
        return dbSource;
    }

    /**
     * fix ownerId
     *
     * @param source  数据源
     * @param ownerId 所有者id
     */
    public void fixUserContext(AbstractSource source, String ownerId) {
        SuperQuerySource superQuerySource = (SuperQuerySource)source;
        // Changes the given source object in place; callers holding the same instance see the new
        // owner id.
        superQuerySource.setOwnerId(ownerId);
    }

    /**
     * 根据取数对象名称获取取数结构，优先使用会话缓存中的结果
     *
     * @param associateName 取数对象名称
     *
     * @return 取数对象结构，缓存中记录为无权限时返回null
     *
     * @throws AbstractSourceException exception
     */
    @Override
    public DesigntimeDataObject getDesigntimeDataObject(UserContext userContext, AbstractSource source, String associateName) throws AbstractSourceException {
        IGlobalSession globalSession = SessionUtil.getGlobalSessionImpl();
        // The error key is checked before the structure key, so a recorded NOTEXISTUSERAUTHORITY
        // state wins; it is removed on the first read, so only one call returns null and the next
        // one queries again.
        String metaErrorKey = META_ERROR_KEY + "_" + userContext.getUserId() + "_" + associateName;

        if (EntityErrorState.NOTEXISTUSERAUTHORITY.toString().equals(globalSession.get(metaErrorKey))) {
            globalSession.remove(metaErrorKey);
            return null;
        }

        String metaKey = META_KEY + "_" + userContext.getUserId() + "_" + associateName;
        // A structure cached by checkEntityPermission within the last 60 seconds is decoded and
        // removed, so it serves exactly one call and the database is not queried twice for the
        // same check.
        final String jsonDesigntimeDataObject = globalSession.get(metaKey);
        if (jsonDesigntimeDataObject != null) {
            DesigntimeDataObject object = JsonUtil.decodeFromString(jsonDesigntimeDataObject, DesigntimeDataObject.class);
            globalSession.remove(metaKey);
            return object;
        }

        SuperQuerySource superQuerySource = (SuperQuerySource)source;
        DBSource dbSource = createDBSource(superQuerySource);
        // Only this path copies the query-entries flag onto the converted DBSource before the
        // structure is read.
        dbSource.setQueryEntries(superQuerySource.isQueryEntries());
        DBSourceDelegateDomain dbTableSource = new DBSourceDelegateDomain(dbSource, BizSourceConversionStrategyImpl.createConnFactory(dbSource));
        return dbTableSource.getDesigntimeDataObject(userContext, associateName);
    }

    /**
     * 取数
     *
     * @param dataSourceWriter 抽取的数据的输出
     * @param runtimeEntity    实体
     */
    public String extractData(UserContext userContext, IDataSourceWriter dataSourceWriter, RuntimeEntity runtimeEntity, ProgressProcessor progressProcessor) throws AbstractSourceException, AbstractIntegratedException {
        // The DBSource is created outside the try so the catch blocks can read its owner, user
        // name and schema; a failure here is not wrapped.
        DBSource dbSource = createDBSource((SuperQuerySource)runtimeEntity.getSource());
        try {
            IGlobalSession globalSession = SessionUtil.getGlobalSessionImpl();
            // Error states recorded by checkEntityPermission for this user and entity are consumed
            // here: a matching state is removed and its exception thrown, then caught below and
            // translated. A NOTEXISTUSERAUTHORITY state is not checked and stays in the session.
            String metaErrorKey = META_ERROR_KEY + "_" + userContext.getUserId() + "_" + runtimeEntity.getAssociateName();

            if (EntityErrorState.SUPER_QUERY_NO_SCHEMA_PERM.toString().equals(globalSession.get(metaErrorKey))) {
                globalSession.remove(metaErrorKey);
                throw new SuperQueryNoSchemaPermException("Insufficient permissions.");
            }

            if (EntityErrorState.SUPER_QUERY_TABLE_NOT_FOUND.toString().equals(globalSession.get(metaErrorKey))) {
                globalSession.remove(metaErrorKey);
                throw new SuperQueryMissTableException("Table structure acquisition failed.");
            }

            if (EntityErrorState.SUPER_QUERY_NOT_DEPLOY.toString().equals(globalSession.get(metaErrorKey))) {
                globalSession.remove(metaErrorKey);
                // SuperQueryUnDeployException has no catch of its own below, so it ends up wrapped
                // in DBExcuseException by the final catch.
                throw new SuperQueryUnDeployException("The service is temporarily inaccessible.");
            }

            DBSourceDelegateDomain dbTableSource = new DBSourceDelegateDomain(dbSource, BizSourceConversionStrategyImpl.createConnFactory(dbSource));
            return dbTableSource.extractData(userContext, dataSourceWriter, runtimeEntity, progressProcessor);
        }catch (SuperQueryNoSchemaPermException e){
            // The owner is the DBSource owner id, or its user name when no owner id is set. The
            // owner gets SuperQueryNoSchemaAuthException and any other user gets
            // SuperQueryExecuteException; both carry the owner's user name.
            String ownerId = dbSource.getOwnerId() == null ? dbSource.getUserName() : dbSource.getOwnerId();
            String userName = IntegratedHelper.getUserName(ownerId);
            if (userContext.getUserId().equals(ownerId)){
                throw new SuperQueryNoSchemaAuthException(userName);
            }else {
                throw new SuperQueryExecuteException(userName);
            }
        }catch (SuperQueryMissTableException e){
            // The same owner rule picks the exception for a missing table. Both variants carry the
            // original exception and the DBSource schema.
            String ownerId = dbSource.getOwnerId() == null ? dbSource.getUserName() : dbSource.getOwnerId();
            if (!userContext.getUserId().equals(ownerId)) {
                throw new SuperQueryOwnerMissTableException(e, dbSource.getSchema());
            }else {
                throw new SuperQueryTableNotFoundException(e, dbSource.getSchema());
            }
        }catch (SuperQueryMissPhysicalTableException ex){
            // A missing physical table reported by the delegate is passed on as
            // SuperQueryNoPhysicalTableException, wrapping the original.
            throw new SuperQueryNoPhysicalTableException(ex);
        } catch (Exception e) {
            // Every other failure, including the translated super-query exceptions that are not
            // caught above, is wrapped in DBExcuseException.
            throw new DBExcuseException(e);
        }
    }

    /**
     * 不做数据源合法性校验
     */
    public void checkSourceLegality(UserContext userContext, AbstractSource source, List<Entity> entityArrayList,AbstractDataSourceDomain domain) {

    }

    /**
     * 实体存在超级查询相关错误（表不存在、未部署、无模式权限）时返回true
     */
    public boolean execWhileExistError(Entity entity, AbstractSource source) {
        // Expects the entity's error info to be set; true exactly for the three states that
        // checkEntityPermission records on the entity without throwing.
        return entity.getErrorInfo().getErrorState() == EntityErrorState.SUPER_QUERY_TABLE_NOT_FOUND
                || entity.getErrorInfo().getErrorState() == EntityErrorState.SUPER_QUERY_NOT_DEPLOY
                || entity.getErrorInfo().getErrorState() == EntityErrorState.SUPER_QUERY_NO_SCHEMA_PERM;
    }

    /**
     * 判断实体读取权限，并将取数结构或错误状态写入会话缓存
     */
    public void checkEntityPermission(UserContext userContext, Entity entity, AbstractSource source) throws NoEntityPermissionException {
        // Builds the same keys as getDesigntimeDataObject and extractData. The call below may
        // itself consume a cached entry for this user and entity before a new one is stored.
        String associateName = entity.getAssociateName();
        String metaKey = META_KEY + "_" + userContext.getUserId() + "_" + associateName;
        String metaErrorKey = META_ERROR_KEY + "_" + userContext.getUserId() + "_" + associateName;
        IGlobalSession globalSession = SessionUtil.getGlobalSessionImpl();
        try {
            DesigntimeDataObject object = getDesigntimeDataObject(userContext, source, associateName);
            // The 60-second lifetime means the stored structure only saves a query if the
            // follow-up read comes within a minute for the same user and entity.
            globalSession.set(metaKey, JsonUtil.encodeToString(object), 60, TimeUnit.SECONDS);
        } catch (SuperQueryUnDeployException e) {
            // The three known super-query failures are not rethrown; the entity is marked instead,
            // and the session state makes the next extractData throw. An undeployed service uses
            // an empty message, while the other two pass the source schema.
            globalSession.set(metaErrorKey, EntityErrorState.SUPER_QUERY_NOT_DEPLOY.toString(), 60, TimeUnit.SECONDS);
            setEntityErrorState(userContext, entity, "", EntityErrorState.SUPER_QUERY_NOT_DEPLOY, e);
        }catch (SuperQueryNoSchemaPermException e) {
            globalSession.set(metaErrorKey, EntityErrorState.SUPER_QUERY_NO_SCHEMA_PERM.toString(), 60, TimeUnit.SECONDS);
            setEntityErrorState(userContext, entity, ((SuperQuerySource)source).getSchema(), EntityErrorState.SUPER_QUERY_NO_SCHEMA_PERM, e);
        }catch (SuperQueryMissTableException e) {
            globalSession.set(metaErrorKey, EntityErrorState.SUPER_QUERY_TABLE_NOT_FOUND.toString(), 60, TimeUnit.SECONDS);
            setEntityErrorState(userContext, entity, ((SuperQuerySource)source).getSchema(), EntityErrorState.SUPER_QUERY_TABLE_NOT_FOUND, e);
        } catch (Exception e) {
            // Any other failure is remembered as missing authority, so the next
            // getDesigntimeDataObject returns null. It is rethrown with the original message.
            globalSession.set(metaErrorKey, EntityErrorState.NOTEXISTUSERAUTHORITY.toString(), 60, TimeUnit.SECONDS);
            throw new NoEntityPermissionException(e.getMessage());
        }
    }

    private void setEntityErrorState(UserContext userContext, Entity entity, String message, EntityErrorState errorState, AbstractSystemException e) {
        // Replaces any existing error info on the entity. The description comes from the state's
        // localized template formatted with the message; a template containing %s and schema
        // "sales" gets "sales" inserted at that spot.
        EntityErrorInfo entityErrorInfo = new EntityErrorInfo(errorState);
        entityErrorInfo.setErrorCode(e.getErrorCode());
        String msg = errorState.getI18n(userContext);
        entityErrorInfo.setErrorDesc(String.format(msg, message));
        entityErrorInfo.setEntityName(entity.getName());

        entity.setErrorInfo(entityErrorInfo);
    }

    protected boolean isDataFieldUnique(UserContext userContext, RuntimeEntity runtimeEntity, RuntimeProperty fieldName) {
        // Data fields of this source are never reported as unique.
        return false;
    }

    /**
     * 初始化实体标题。标题由表编码与别称组成。
     * 如果源表名称为t_user，别称为用户表，则标题为：表编码:t_user,表名称:用户表
     *
     * @param entity 实体
     * @param source 数据源
     */
    public void initEntityTitle(UserContext userContext, Entity entity, AbstractSource source) {
        // The title is built by getEntityTitle from the entity alone; the source plays no part.
        entity.setTitle(getEntityTitle(userContext, entity));
    }

    @Override
    public String getEntityTitle(UserContext userContext, AbstractEntity entity) {
        String entityCode = Messages.getMLS(userContext.getIi18nContext(), "entityCode", "表编码", Messages.ProjectName.ABI_DATA);
        String entityName = Messages.getMLS(userContext.getIi18nContext(), "entityName", "表名称", Messages.ProjectName.ABI_DATA);
        String associateName = entity.getAssociateName();
        // Keeps the text after the last dot. "dbo.t_user" gives "t_user", and a name without a dot
        // is kept whole because lastIndexOf returns -1. With alias "用户表" the default labels
        // produce "表编码:t_user,表名称:用户表".
        String name = associateName.substring(associateName.lastIndexOf(".") + 1);
        return entityCode + ":" + name + "," + entityName + ":" + entity.getAlias();
    }

    /**
     * 扫描实体
     *
     * @return 生成的文件名
     */
    public String scanAllEntity(UserContext userContext, AbstractSource source) throws SubjectDataModelingException, AbstractIntegratedException {
        // The scan writes into a new export temp file through SuperQueryEntityScanDomain, which
        // receives this domain, the user context and the source. Only the file name is returned,
        // so callers must locate the file by that name.
        IFile exportFile = FileFactory.newTempFile(TempFileType.EXPORT);
        EntityScanDomain scanDomain = new SuperQueryEntityScanDomain(this, userContext, source);
        scanDomain.scanEntities(exportFile);
        return exportFile.getName();
    }
}
