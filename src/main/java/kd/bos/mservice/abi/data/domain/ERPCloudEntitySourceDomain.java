/*
 * Adapts business-entity metadata into the data-modeling layer as a source domain. regist() binds
 * one shared instance and several sibling domains to string source keys in the factories, and the
 * overridden methods are then reached through those factories. Design-time calls turn a JSON tree
 * of usable entities into folder and leaf nodes, build design objects from per-entity analysis
 * metadata after the registered meta processors have edited it, and check app, entity and analysis
 * permissions. extractData, getPreviewData and getDataCount share one order: init the runtime
 * filter and stop early if it can never match, build a QueryListParameter from the selected
 * properties and pushdown filter, query, then stream rows through a processor group and a
 * callback, disposing both in finally. Many methods find the app and entity by decoding the
 * entity's associate-name JSON with ERPCloudEntityAssociateName.
 */
package kd.bos.mservice.abi.data.domain;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kingdee.abi.api.customtable.interfaces.IQingTableMetaProcessor;
import com.kingdee.abi.api.customtable.interfaces.IQingTableRowDataProcessor;
import com.kingdee.abi.api.customtable.model.Scene;
import com.kingdee.abi.api.customtable.model.TableMetaKey;
import com.kingdee.abi.api.customtable.model.TableMetaObject;
import com.kingdee.abi.common.cache.LinkageContext;
import com.kingdee.abi.common.cache.LinkageFormInfo;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.exception.IntegratedRuntimeException;
import com.kingdee.abi.common.extension.manager.ExtensionConfig;
import com.kingdee.abi.common.extension.manager.ExtensionLoader;
import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.common.systemvar.SystemVarType;
import com.kingdee.abi.common.trace.TraceSpan;
import com.kingdee.abi.common.trace.TracerUtil;
import com.kingdee.abi.data.domain.source.AbstractDataSourceDomain;
import com.kingdee.abi.data.domain.source.SourceDomainFactory;
import com.kingdee.abi.data.domain.source.bizmeta.AbstractBizMetaSourceDomain;
import com.kingdee.abi.data.domain.source.dataset.CalcDataRowCountCallBack;
import com.kingdee.abi.data.domain.source.dataset.DataPreviewCallBack;
import com.kingdee.abi.data.domain.source.dataset.IQingUniteDataSet;
import com.kingdee.abi.data.domain.source.dataset.IRowDataHandleCallBack;
import com.kingdee.abi.data.domain.source.dataset.WriteRowDataCallBack;
import com.kingdee.abi.data.exception.AbstractSourceException;
import com.kingdee.abi.data.exception.SubjectDataModelingException;
import com.kingdee.abi.data.exception.entity.EntityMySQLMoreThan61TableException;
import com.kingdee.abi.data.exception.entity.EntityNotSupportAnalysisException;
import com.kingdee.abi.data.exception.entity.EntityPermissionServiceException;
import com.kingdee.abi.data.exception.entity.NoEntityPermissionException;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.CompareType;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.EntityErrorInfo;
import com.kingdee.abi.data.model.designtime.EntityErrorState;
import com.kingdee.abi.data.model.designtime.FilterItem;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.data.model.designtime.UnionEntity;
import com.kingdee.abi.data.model.designtime.source.SuperQuerySource;
import com.kingdee.abi.data.model.runtime.IPropertyFilter;
import com.kingdee.abi.data.model.runtime.IRuntimeFilter;
import com.kingdee.abi.data.model.runtime.ProgressProcessor;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.RuntimeFilterUtil;
import com.kingdee.abi.data.model.runtime.RuntimeProperty;
import com.kingdee.abi.data.model.runtime.process.ITreePropertyProcessor;
import com.kingdee.abi.data.model.vo.AbstractNode;
import com.kingdee.abi.data.model.vo.DesigntimeDataObject;
import com.kingdee.abi.data.model.vo.FolderNode;
import com.kingdee.abi.data.model.vo.LeafNode;
import com.kingdee.abi.data.model.vo.PreviewDataModel;
import com.kingdee.abi.data.util.CustomPropertyWhitePaper;
import com.kingdee.abi.data.util.EntityErrorHelper;
import com.kingdee.abi.data.util.SourceFactory;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceException;
import com.kingdee.abi.datasource.meta.DSMetaEntity;
import com.kingdee.abi.datasource.meta.DSMetaProperty;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.meta.view.AbstractDSViewItem;
import com.kingdee.abi.datasource.meta.view.DSMetaEntitySubView;
import com.kingdee.abi.datasource.meta.view.DSMetaFieldItem;
import com.kingdee.abi.datasource.spec.AbstractSingleDataSourceVisitor;
import com.kingdee.abi.datasource.spec.IDataSourceWriter;
import com.kingdee.abi.datasource.spec.IQsDataSourceClosable;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.linkage.ILinkageSourceSupporter;
import com.kingdee.abi.linkage.LinkageSourceDomainFactory;
import com.kingdee.abi.table.domain.source.bizmeta.BizMetaSourceDomainAdapter;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.IntegratedHelper;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.DBType;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.QingMeta;
import kd.bos.mservice.abi.data.domain.dataset.COSMICEntityDataSet;
import kd.bos.mservice.abi.data.domain.dataset.COSMICQingDataSetHandler;
import kd.bos.mservice.abi.data.domain.fixprocessor.FixTreePropertyRuntimeProcess;
import kd.bos.mservice.abi.data.domain.mdd.ERPCloudMDDSourceDomain;
import kd.bos.mservice.abi.data.exception.AppErrorDataSourceException;
import kd.bos.mservice.abi.data.exception.ERPEntityParseException;
import kd.bos.mservice.abi.data.exception.ERPUsableEntitiesInfoAPIException;
import kd.bos.mservice.abi.data.exception.ERPUsableEntitiesInfoParseException;
import kd.bos.mservice.abi.data.exception.EntityNotExistException;
import kd.bos.mservice.abi.data.extend.util.EntityFilterExtendUtil;
import kd.bos.mservice.abi.data.model.BizRuntimeEntity;
import kd.bos.mservice.abi.data.model.BizUnionRuntimeEntity;
import kd.bos.mservice.abi.data.model.ERPCloudEntityAssociateName;
import kd.bos.mservice.abi.data.model.ERPCloudEntityCompareFilter;
import kd.bos.mservice.abi.data.model.ERPCloudEntityLogicalFilter;
import kd.bos.mservice.abi.data.model.ERPCloudEntitySource;
import kd.bos.mservice.abi.data.model.ERPCloudEntityType;
import kd.bos.mservice.abi.data.model.ERPMDDSource;
import kd.bos.mservice.abi.data.model.ErpCloudEntityExtension;
import kd.bos.mservice.abi.data.model.ErpEntityExtensionProvider;
import kd.bos.mservice.abi.data.model.IERPCloudEntityFilter;
import kd.bos.mservice.abi.data.util.QingServiceHelper;
import kd.bos.mservice.abi.data.util.QueryListParameter;
import kd.bos.mservice.abi.extension.common.EntityPostProcessorFactory;
import kd.bos.mservice.abi.extension.impl.dataprocess.EntityTableDataProcessorGroup;
import kd.bos.mservice.abi.extension.impl.metaprocess.EntityTableMetaProcessorGroup;
import kd.bos.mservice.abi.integration.bizstrategy.IQingDbCenterStrategy;
import kd.bos.mservice.abi.util.AppUtil;
import kd.bos.mservice.abi.util.IntegratedHelperImpl;
import kd.bos.mservice.abi.util.LinkageFormInfoHelper;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.user.UserService;

import org.apache.commons.lang3.StringUtils;

/**
 * Declares no instance fields, so every instance behaves the same and all state arrives through
 * parameters; the instance made in regist() is shared by the biz-meta factory, the linkage factory
 * and the table-side adapter.
 */
public class ERPCloudEntitySourceDomain extends AbstractBizMetaSourceDomain implements ILinkageSourceSupporter {

    /**
     * Binds four source keys. ERPCloudEntity maps to this instance for the biz-meta, linkage and
     * table factories. ERPCloudDBCenter takes its domain and source class from the
     * IQingDbCenterStrategy the registrar returns. SuperQuery and ERPCloudMDD each get their own
     * domain and source class. Factory lookups for these keys depend on this having run first.
     */
    public static void regist() {
        ERPCloudEntitySourceDomain cloudEntitySourceDomain = new ERPCloudEntitySourceDomain();
        SourceDomainFactory.setBizMetaSourceDomainImp("ERPCloudEntity", cloudEntitySourceDomain);
        SourceFactory.registBizMetaSource("ERPCloudEntity", ERPCloudEntitySource.class);
        LinkageSourceDomainFactory.setLinkageSourceDomain("ERPCloudEntity", cloudEntitySourceDomain);

        // createSourceDomain() is called again in registToDataTableSourceDomainFactory, so whether
        // the two factories hold one DB-center domain object or two depends on the strategy.
        IQingDbCenterStrategy centerStrategy = CustomStrategyRegistrar.getStrategy(IQingDbCenterStrategy.class);
        SourceDomainFactory.setBizMetaSourceDomainImp("ERPCloudDBCenter", centerStrategy.createSourceDomain());
        SourceFactory.registBizMetaSource("ERPCloudDBCenter", centerStrategy.getDataSourceClass());

        SuperQuerySourceDomain superQuerySourceDomain = new SuperQuerySourceDomain();
        SourceDomainFactory.setBizMetaSourceDomainImp("SuperQuery", superQuerySourceDomain);
        SourceFactory.registBizMetaSource("SuperQuery", SuperQuerySource.class);

        ERPCloudMDDSourceDomain erpCloudMDDSourceDomain = new ERPCloudMDDSourceDomain();
        SourceDomainFactory.setBizMetaSourceDomainImp("ERPCloudMDD", erpCloudMDDSourceDomain);
        SourceFactory.registBizMetaSource("ERPCloudMDD", ERPMDDSource.class);

        registToDataTableSourceDomainFactory(cloudEntitySourceDomain,centerStrategy);
    }

    /**
     * Mirrors only ERPCloudEntity and ERPCloudDBCenter into the table-layer SourceDomainFactory,
     * which is a different class with the same simple name, hence the fully qualified calls. Each
     * domain is wrapped in a BizMetaSourceDomainAdapter; SuperQuery and ERPCloudMDD are not
     * mirrored.
     */
    private static void registToDataTableSourceDomainFactory(ERPCloudEntitySourceDomain cloudEntitySourceDomain, IQingDbCenterStrategy centerStrategy) {
        com.kingdee.abi.table.domain.source.SourceDomainFactory
                .setBizMetaSourceDomainImp("ERPCloudEntity", new BizMetaSourceDomainAdapter(cloudEntitySourceDomain));
        com.kingdee.abi.table.domain.source.SourceDomainFactory
                .setBizMetaSourceDomainImp("ERPCloudDBCenter", new BizMetaSourceDomainAdapter(centerStrategy.createSourceDomain()));
    }

    /**
     * Runs the scan through EntityScanDomain, which is given this domain, the user context and the
     * source, and writes into a new export temp file. Only the file name is returned, not the file
     * or its content.
     */
    @Override
    public String scanAllEntity(UserContext userContext, AbstractSource source) throws SubjectDataModelingException, AbstractIntegratedException {
        IFile exportFile = FileFactory.newTempFile(TempFileType.EXPORT);
        EntityScanDomain scanDomain = new EntityScanDomain(this, userContext, source);
        scanDomain.scanEntities(exportFile);

        return exportFile.getName();
    }


    /**
     * Two try blocks keep the failure kinds apart. Fetching the JSON fails with
     * ERPUsableEntitiesInfoAPIException. Parsing it or building the tree fails with
     * ERPUsableEntitiesInfoParseException. The set of entities that do not support analysis is
     * loaded once and used to drop leaves throughout the recursive parse.
     */
    @Override
    public AbstractNode getUsableEntities(UserContext userContext, AbstractSource source) throws AbstractSourceException {
        // 构建数据元模型
        FolderNode root = new FolderNode();

        Object oUsableEntities = null;
        try {
            // Any exception from the extension util, checked or unchecked, is wrapped as the API
            // exception.
            oUsableEntities = EntityFilterExtendUtil.getUsableEntitiesJsonStr(userContext);
        } catch (Exception e) {
            throw new ERPUsableEntitiesInfoAPIException(e);
        }
        try {
            Set<String> isNotQingAnalysis = QingServiceHelper.getAllNotSupportQingAnalysis();
            // A null payload makes toString() throw inside this try, so it surfaces as the parse
            // exception rather than the API one.
            JsonElement jsonElement = new JsonParser().parse(oUsableEntities.toString());
            // Starts with an empty path list. Each level appends its node id, so a leaf three
            // levels deep carries a path such as [cloudId, appId, entityNumber].
            parseUsableEntityNode(new ArrayList<>(), root, jsonElement, isNotQingAnalysis);
            return root;
        } catch (Exception e) {
            throw new ERPUsableEntitiesInfoParseException(e);
        }
    }

    /**
     * First gathers the entity number of every top-level entity, so layout info is fetched in a
     * single LinkageFormInfoHelper call, and then builds one LinkageFormInfo per entity. A plain
     * Entity with no parent is keyed by its own name. For a UnionEntity, each child with no parent
     * is keyed as union name, colon, child name, and carries the union name as both PrimaryKeyHead
     * and UnionFormName. Entities that have a parent, or that have no layout entry, are left out.
     */
    @Override
    public void collectLinkageFormInfo(UserContext userContext, LinkageContext linkageContext, List<AbstractEntity> entityList) {
        Set<String> entityNumberSet = collectEntityNumber(entityList);
        Map<String, List<String>> layoutInfoMap = LinkageFormInfoHelper.getLayoutInfoMap(entityNumberSet);

        for (AbstractEntity entity : entityList) {
            if (entity instanceof Entity && entity.getParentName() == null) {
                // The map is JSON-encoded and passed as the primaryKeyHead argument. For a plain
                // entity named e1, both PrimaryKeyHead and FormName are e1.
                Map<String, String> entityNameInfo = new HashMap<>(2);
                entityNameInfo.put("PrimaryKeyHead", entity.getName());
                entityNameInfo.put("FormName", entity.getName());
                LinkageFormInfo linkageFormInfo = createLinkageInfo(linkageContext, entity
                        , JsonUtil.encodeToString(entityNameInfo), layoutInfoMap);
                if (linkageFormInfo != null) {
                    linkageContext.addLinkageFormInfo(entity.getName(), linkageFormInfo);
                }
            } else if (entity instanceof UnionEntity) {
                List<Entity> subEntities = ((UnionEntity) entity).getChildren();
                for (Entity subEntity : subEntities) {
                    if (subEntity.getParentName() == null) {
                        Map<String, String> entityNameInfo = new HashMap<>(2);
                        entityNameInfo.put("PrimaryKeyHead", entity.getName());
                        entityNameInfo.put("FormName", subEntity.getName());
                        entityNameInfo.put("UnionFormName", entity.getName());
                        LinkageFormInfo linkageFormInfo = createLinkageInfo(linkageContext, subEntity
                                , JsonUtil.encodeToString(entityNameInfo), layoutInfoMap);
                        if (linkageFormInfo != null) {
                            // Example: union U with child A is stored under the key U:A, so two
                            // unions that share a child do not collide.
                            linkageContext.addLinkageFormInfo(entity.getName() + ":" + subEntity.getName(), linkageFormInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when layoutInfoMap has no form numbers for the decoded entity number. Otherwise
     * it builds the info from the decoded app id, the entity number, the JSON head and those form
     * numbers. The caller then skips registration when null is returned.
     */
    private LinkageFormInfo createLinkageInfo(LinkageContext linkageContext
            , AbstractEntity entity, String primaryKeyHead, Map<String, List<String>> layoutInfoMap) {
        LinkageFormInfo linkageFormInfo = null;
        ERPCloudEntityAssociateName entityAssociateName = ERPCloudEntityAssociateName
                .decodeFormJson(entity.getAssociateName());
        String appId = entityAssociateName.getAppId();
        String entityNumber = entityAssociateName.getEntityNumber();
        String formName = entity.getName();

        List<String> formNumberList = layoutInfoMap.get(entityNumber);
        if (formNumberList != null) {
            linkageFormInfo = LinkageFormInfoHelper.createLinkageFormInfo(appId, entityNumber
                    , primaryKeyHead, formNumberList, true);
        }

        return linkageFormInfo;
    }

    /**
     * Uses the same filter as collectLinkageFormInfo: a top-level Entity, or the top-level
     * children of a UnionEntity. Every entity later passed to createLinkageInfo therefore had its
     * number requested. The set removes duplicates when several entities point at one business
     * entity.
     */
    private Set<String> collectEntityNumber(List<AbstractEntity> entityList) {
        Set<String> entityNumberSet = new HashSet<>();
        for (AbstractEntity entity : entityList) {
            if (entity instanceof Entity && entity.getParentName() == null) {
                ERPCloudEntityAssociateName entityAssociateName = ERPCloudEntityAssociateName.decodeFormJson(entity.getAssociateName());
                entityNumberSet.add(entityAssociateName.getEntityNumber());
            } else if (entity instanceof UnionEntity) {
                List<Entity> subEntities = ((UnionEntity) entity).getChildren();
                for (Entity subEntity : subEntities) {
                    if (subEntity.getParentName() == null) {
                        ERPCloudEntityAssociateName entityAssociateName = ERPCloudEntityAssociateName.decodeFormJson(subEntity.getAssociateName());
                        entityNumberSet.add(entityAssociateName.getEntityNumber());
                    }
                }
            }
        }

        return entityNumberSet;
    }

    /**
     * Tells the base class that entity fixing may run on a schedule for this source type.
     */
    @Override
    public boolean supportEntityFixOnSchedule() {
        return true;
    }


    /**
     * The title text comes from getEntityTitle, so both share one format.
     */
    @Override
    public void initEntityTitle(UserContext userContext, Entity entity, AbstractSource source) {
        entity.setTitle(getEntityTitle(userContext, entity));
    }

    /**
     * Builds the title as localized number label plus number, a comma, then localized name label
     * plus name. A top-level entity shows the business entity number and its display name. A child
     * entity shows its entry entity name. Its name is looked up in the main entity type's
     * getAllEntities() map, but only when the main entity has a display name. Example: child entry
     * entry1 of entity e1 yields the number label plus entry1, then the name label plus entry1's
     * localized display name.
     */
    @Override
    public String getEntityTitle(UserContext userContext, AbstractEntity entity) {
        ERPCloudEntityAssociateName entityAssociateName = ERPCloudEntityAssociateName.decodeFormJson(entity.getAssociateName());
        String entityNumberTile = Messages.getMLS(userContext.getIi18nContext(), "sourceNumber", "来源编码", Messages.ProjectName.MSERVICE_ABI) + ":";
        String entityNameTile = Messages.getMLS(userContext.getIi18nContext(), "sourceName", "来源名称", Messages.ProjectName.MSERVICE_ABI) + ":";
        String entityDisplayName = IntegratedHelperImpl.getEntityDisplayName(entityAssociateName.getEntityNumber());
        if (entity.getParentName() == null) {
            entityNumberTile += entityAssociateName.getEntityNumber();
            entityNameTile += entityDisplayName;
        } else {
            if (entityDisplayName == null) {
                entityNumberTile += entityAssociateName.getEntryEntityName();
                entityNameTile += null;
            } else {
                String dataNumber = entityAssociateName.getEntryEntityName();
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityAssociateName.getEntityNumber());
                Map<String, EntityType> stringEntityTypeMap = dataEntityType.getAllEntities();
                EntityType entityType = stringEntityTypeMap.get(dataNumber);
                entityNumberTile += dataNumber;
                entityNameTile += (entityType == null) ? null : entityType.getDisplayName().getLocaleValue();
            }
        }

        return entityNumberTile + "," + entityNameTile;
    }

    /**
     * Accepts either an associate-name JSON or a raw entity path; if decoding throws, the argument
     * itself is used as the path. The app id read from the path is turned into an app number for
     * the permission check, and a failure is rethrown as AppErrorDataSourceException. The entity
     * number is then read from the path, and its processed metadata is built into a design object.
     */
    @Override
    public DesigntimeDataObject getDesigntimeDataObject(UserContext userContext, AbstractSource source, String entityNumber) throws AbstractSourceException {
        String nodePath;
        try {
            ERPCloudEntityAssociateName entityAssociateName = ERPCloudEntityAssociateName.decodeFormJson(entityNumber);
            nodePath = entityAssociateName.getEntityPath();
        } catch (Exception e) {
            nodePath = entityNumber;
        }
        String appId = ERPCloudEntityAssociateName.getAppId(nodePath);
        String appNumber = AppMetadataCache.getAppNumberById(appId);
        // When no app number is found for the id, the id itself is passed to the permission check
        // and to the error.
        if (StringUtils.isBlank(appNumber)) {
            appNumber = appId;
        }

        try {
            AppUtil.checkAppPerm(appNumber);
        } catch (AbstractException e) {
            throw AppErrorDataSourceException.getAppException(e,appNumber);
        }
        // Reassigns the parameter: from here on, entityNumber holds the number taken from the
        // path, not the JSON or path that was passed in.
        entityNumber = ERPCloudEntityAssociateName.getEntityNumber(nodePath);
        QingMeta meta = getQingMeta(appId, entityNumber, userContext);
        DesignObjectBuilder designObjectBuilder = new DesignObjectBuilder();
        DesigntimeDataObject designtimeDataObject = designObjectBuilder.buildDesigntimeDataObject(meta, source, nodePath, entityNumber);
        //为实体设置特殊的类型
        for (Entity entity : designtimeDataObject.getEntities()) {
            if (existProcessorForEntity(entity.getAssociateName())) {
                entity.setErpCloudEntityType(ERPCloudEntityType.WITH_POST_PROCESSOR_ENTITY.name());
            }
        }

        return designtimeDataObject;
    }


    /**
     * Loads every IQingTableMetaProcessor extension registered under QING_ENTITY for this entity
     * number and wraps them in one group. The group then edits the metadata in place, with the
     * SUBJECT scene in its context. dispose() sits in finally so the group is released even if a
     * processor throws; the exception still reaches getQingMeta, which wraps it.
     */
    private void customProcessQingMeta(String entityNumber, QingMeta meta) {
        ExtensionConfig config = new ExtensionConfig(IQingTableMetaProcessor.class);
        ExtensionLoader<IQingTableMetaProcessor> extensionLoader = ExtensionLoader.getExtensionLoader(config);
        List<IQingTableMetaProcessor> tableMetaProcessors = extensionLoader.getExtensions("QING_ENTITY", entityNumber);
        Map<String, Object> contextData = new HashMap<>();
        contextData.put("scene", Scene.SUBJECT.name());
        TableMetaKey metaKey = new TableMetaKey(entityNumber, contextData);
        IQingTableMetaProcessor groupProcessor = new EntityTableMetaProcessorGroup(tableMetaProcessors);
        try {
            groupProcessor.processTableMeta(new TableMetaObject(meta, metaKey));
        } finally {
            groupProcessor.dispose();
        }
    }

    /**
     * Only writers that implement IQsDataSourceClosable get a before-close listener bound to the
     * runtime entity. Any other writer is ignored without an error.
     */
    @Override
    public void addDataSourceCloseListener(IDataSourceWriter dataSourceWriter, RuntimeEntity runtimeEntity) {
        if (!(dataSourceWriter instanceof IQsDataSourceClosable)) {
            return;
        }

        IQsDataSourceClosable dataSourceClosable = (IQsDataSourceClosable) dataSourceWriter;
        dataSourceClosable.addBeforeCloseListener(new DataSourceCloseListener(runtimeEntity));
    }

    /**
     * Streams every matching row of one runtime entity into the writer, with no row limit. It
     * opens a trace span named after the alias and inits the filter, returning an empty string
     * when the filter can never match. Otherwise it queries and pushes each row through the
     * QING_ENTITY_DATA_EXTRACT processor group into a WriteRowDataCallBack. A completed run
     * returns null, so the two outcomes differ.
     */
    @Override
    public String extractData(UserContext userContext, IDataSourceWriter dataSourceWriter, RuntimeEntity runtimeEntity, ProgressProcessor progressProcessor) throws DataSourcePersistenceException, AbstractSourceException, InterruptedException {
        TraceSpan traceSpan = null;
        DataSet dataSet = null;
        IQingTableRowDataProcessor rowDataProcessor = null;
        try {
            traceSpan = TracerUtil.create(Messages.getMLS(userContext, "业务实体数据表", "businessEntityTable", Messages.ProjectName.MSERVICE_ABI)
                    + "[" + runtimeEntity.getAlias() + "]"
                    + Messages.getMLS(userContext, "取数", "getData", Messages.ProjectName.MSERVICE_ABI));
            traceSpan.addClassMethodAttribute(this.getClass().getName() + ".extractData");
            traceSpan.addAttribute(Messages.getMLS(userContext, "数据表名", "entityTableName", Messages.ProjectName.MSERVICE_ABI), runtimeEntity.getName());
            traceSpan.addAttribute(Messages.getMLS(userContext, "数据表别名", "entityTableAliasName", Messages.ProjectName.MSERVICE_ABI), runtimeEntity.getAlias());

            RuntimeFilterUtil.Prediction prediction = new RuntimeFilterUtil.Prediction();
            // initFilter builds the pushdownable filter that getQueryListParameter casts and the
            // unpushdownable one the handler gets through runtimeEntity, so it must run before
            // queryEntity.
            runtimeEntity.initFilter(ERPCloudEntityCompareFilter.class, ERPCloudEntityLogicalFilter.class, prediction);
            if (prediction.isAlwaysFalse()) {
                return "";
            }

            dataSet = queryEntity(userContext, runtimeEntity);

            IQingUniteDataSet ds = new COSMICEntityDataSet(dataSet);
            // The callback holds the writer and the progress processor; rows reach the writer only
            // through the handler.
            IRowDataHandleCallBack callBack = new WriteRowDataCallBack(dataSourceWriter, runtimeEntity, progressProcessor);
            rowDataProcessor = getTableDataPreviewProcessor("QING_ENTITY_DATA_EXTRACT", runtimeEntity);
            // Extraction passes true here, while preview and count both pass false for the same
            // flag.
            COSMICQingDataSetHandler dataSetHandler = new COSMICQingDataSetHandler(rowDataProcessor, callBack, true);
            dataSetHandler.processDataSet(runtimeEntity, ds);
        } catch (DataSourcePersistenceException e) {
            throw e;
        } catch (AbstractSourceException e) {
            throw e;
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            // On a generic failure, checks whether the full query would join more than 61 tables
            // on MySQL. The EntityMySQLMoreThan61TableException thrown inside this try is caught
            // by the inner catch and wrapped in ERPEntityParseException, so callers see it as the
            // cause. If the check passes, the original exception is wrapped instead.
            try {
                //拉取数据的时候抛出实体解析异常，检查实体对应的数据表 个数 有无超过61个表（主、子表 之和）
                ERPCloudEntitySourceDomain cloudEntitySourceDomain = new ERPCloudEntitySourceDomain();
                // The cast requires the original entity to be a plain Entity; any other type
                // throws ClassCastException, which the inner catch also wraps.
                Entity entity = (Entity) runtimeEntity.getOrinalEntity();
                boolean falg = cloudEntitySourceDomain.isOkForMySQLMoreThan61Tables(userContext, entity, runtimeEntity.getSource());
                //检查有超过61个表（主、子表 之和）
                if (!falg) {
                    throw new EntityMySQLMoreThan61TableException(e);
                }
            } catch (Exception e2) {
                String erpEntityParseErrorMsg = Messages.getMLS(userContext, "erpEntityParseExceptionMsg", "实体解析异常。", Messages.ProjectName.MSERVICE_ABI);
                throw new ERPEntityParseException(erpEntityParseErrorMsg, e2);
            }
            String erpEntityParseErrorMsg = Messages.getMLS(userContext, "erpEntityParseExceptionMsg", "实体解析异常。", Messages.ProjectName.MSERVICE_ABI);
            throw new ERPEntityParseException(erpEntityParseErrorMsg, e);
        } finally {
            if (null != rowDataProcessor) {
                //释放资源
                rowDataProcessor.dispose();
            }
            if (dataSet != null) {
                dataSet.close();
            }
            TracerUtil.close(traceSpan);
        }

        return null;
    }

    /**
     * For union unit entities, a property missing from the live entity is kept when
     * CustomPropertyWhitePaper lists its name. Every other missing property is removed.
     */
    @Override
    protected boolean isNeedRemoveNotExistedProperty(Entity local, Property notExistProp) {
        if (local.isUnionUnitEntity()) {
            return !CustomPropertyWhitePaper.isInWhitePaper(notExistProp.getName());
        }
        return true;
    }

    /**
     * Builds the row processor group for whichever extension point name is passed,
     * QING_ENTITY_DATA_EXTRACT or QING_ENTITY_DATA_PREVIEW, keyed by the business entity number.
     * prepareParamDatas receives the runtime entity, entity number, app id and SUBJECT scene
     * before any row is processed. The caller owns the returned group and disposes it in finally.
     */
    private IQingTableRowDataProcessor getTableDataPreviewProcessor(String localQingExtensionName, RuntimeEntity runtimeEntity) {
        ERPCloudEntityAssociateName entityAssociateName = ERPCloudEntityAssociateName
                .decodeFormJson(runtimeEntity.getAssociateName());
        ExtensionLoader<IQingTableRowDataProcessor> loader = ExtensionLoader.getExtensionLoader(new ExtensionConfig(IQingTableRowDataProcessor.class));
        List<IQingTableRowDataProcessor> processors = loader.getExtensions(localQingExtensionName, entityAssociateName.getEntityNumber());
        IQingTableRowDataProcessor processorGroup = new EntityTableDataProcessorGroup(processors);
        Map<String, Object> dataContext = new HashMap<>();
        dataContext.put("runtimeEntity", runtimeEntity);
        dataContext.put("entityNumber", entityAssociateName.getEntityNumber());
        dataContext.put("appId", entityAssociateName.getAppId());
        dataContext.put("Scene", Scene.SUBJECT);
        processorGroup.prepareParamDatas(dataContext);
        return processorGroup;
    }


    /**
     * Throws EntityNotExistException first when the entity's error state is TABLENOTEXIST. It then
     * queries, runs rows through the QING_ENTITY_DATA_PREVIEW group into a DataPreviewCallBack
     * that is also given rows, and returns a model. The model carries the rows, the generated OQL
     * text, the unpushdown filter expression and the handler's warning message.
     */
    @Override
    public PreviewDataModel getPreviewData(UserContext userContext, RuntimeEntity runtimeEntity, int rows) throws AbstractSourceException {
        checkEntityExist(userContext, runtimeEntity);


        List<Object[]> result = new ArrayList<>();
        DataSet dataSet = null;
        IQingTableRowDataProcessor rowDataProcessor = null;
        String sql = "";
        COSMICQingDataSetHandler dataSetHandler = null;
        try {
            RuntimeFilterUtil.Prediction prediction = new RuntimeFilterUtil.Prediction();
            runtimeEntity.initFilter(ERPCloudEntityCompareFilter.class, ERPCloudEntityLogicalFilter.class, prediction);
            if (prediction.isAlwaysFalse()) {
                return new PreviewDataModel(result);
            }

            try {
                // With an unpushdownable filter, rows are filtered after fetching, so a database
                // limit could leave too few for the preview. Example: rows=100 with such a filter
                // queries with -1, meaning no limit; without one, only 100 rows are fetched.
                int queryRows = runtimeEntity.getUnPushdownableFilter()!=null ?-1:rows;
                dataSet = queryEntity(userContext, runtimeEntity, queryRows);
                // The OQL is built from a second QueryListParameter with the same fields, filter
                // and row count, so the shown text matches the executed query. Only the random key
                // differs between the two.
                sql = createEntityOql(runtimeEntity, queryRows);
            } catch (Exception e) {
                String erpEntityParseErrorMsg = Messages.getMLS(userContext, "erpEntityParseExceptionMsg", "实体解析异常。", Messages.ProjectName.MSERVICE_ABI);
                throw new ERPEntityParseException(erpEntityParseErrorMsg, e);
            }
            //取每一列上的字段数据预览实现类
            rowDataProcessor = getTableDataPreviewProcessor("QING_ENTITY_DATA_PREVIEW", runtimeEntity);
            IRowDataHandleCallBack callBack = new DataPreviewCallBack(runtimeEntity, rows, result);

            COSMICEntityDataSet cosmicEntityDataSet = new COSMICEntityDataSet(dataSet);

            dataSetHandler = new COSMICQingDataSetHandler(rowDataProcessor, callBack, false);
            dataSetHandler.processDataSet(runtimeEntity, cosmicEntityDataSet);
        } catch (AbstractSourceException e) {
            throw e;
        } catch (Exception e) {
            String erpEntityParseErrorMsg = Messages.getMLS(userContext, "erpEntityParseExceptionMsg", "实体解析异常。", Messages.ProjectName.MSERVICE_ABI);
            throw new ERPEntityParseException(erpEntityParseErrorMsg, e);
        } finally {
            if (null != rowDataProcessor) {
                //释放资源
                rowDataProcessor.dispose();
            }
            if (dataSet != null) {
                dataSet.close();
            }
        }
        // An empty string is kept when there is no unpushdownable filter, so the model never
        // carries a null expression.
        IRuntimeFilter unPushdownFilter = runtimeEntity.getUnPushdownableFilter();
        String unPushdownFilterContent ="";
        if(unPushdownFilter!=null) {
            unPushdownFilterContent = unPushdownFilter.getUnpushdownFilterExpress();
        }
        PreviewDataModel previewDataModel = new PreviewDataModel(result);
        previewDataModel.setSqlContent(sql);
        previewDataModel.setUnPushdownFilterContent(unPushdownFilterContent);
        previewDataModel.setWarmingMessage(null==dataSetHandler?null:dataSetHandler.getWarningMsg());
        return previewDataModel;
    }

    /**
     * Only the TABLENOTEXIST error state blocks the preview; an entity in any other error state is
     * let through.
     */
    private void checkEntityExist(UserContext userContext, RuntimeEntity runtimeEntity) throws EntityNotExistException {
        if (EntityErrorHelper.getErrorState(runtimeEntity.getOrinalEntity()) == EntityErrorState.TABLENOTEXIST) {
            String msg = Messages.getMLS(userContext, "table.not.exist", "表不存在", Messages.ProjectName.MSERVICE_ABI);
            throw new EntityNotExistException(msg);
        }
    }

    /**
     * The user id must parse as a long, or NumberFormatException escapes. A failing permission
     * service becomes EntityPermissionServiceException, carrying the service's message. A false
     * answer becomes NoEntityPermissionException, whose message replaces $param1 with the current
     * user name and $param2 with the path. Both exceptions carry the readable cloud/app/form path,
     * or the entity alias when none can be built.
     */
    @Override
    public void checkEntityPermission(UserContext userContext, Entity entity, String owner) throws NoEntityPermissionException, EntityPermissionServiceException {
        long userId = Long.parseLong(userContext.getUserId());
        ERPCloudEntityAssociateName entityAssociateName = ERPCloudEntityAssociateName.decodeFormJson(entity.getAssociateName());
        String appId = entityAssociateName.getAppId();
        String entityNumber = entityAssociateName.getEntityNumber();

        boolean hasPermission = false;
        try {
            hasPermission = QingServiceHelper.hasPermission(userId, appId, entityNumber);
        } catch (Exception e) {
            String entityFullPathName = getEntityFullPathName(entityAssociateName, entity.getAlias());
            EntityPermissionServiceException ex = new EntityPermissionServiceException(e.getMessage());
            ex.setEntityFullPath(entityFullPathName);
            throw ex;
        }
        if (!hasPermission) {
            String entityFullPathName = getEntityFullPathName(entityAssociateName, entity.getAlias());
            String messageMls = Messages.getMLS(userContext, "NoEntityPermission", "用户“$param1”没有实体（$param2）的查看权限，请联系管理员。", Messages.ProjectName.MSERVICE_ABI);
            String NoEntityPermissionMessage = messageMls.replace("$param1", userContext.getSystemVarStringValue(SystemVarType.USER_NAME))
                    .replace("$param2", entityFullPathName);
            NoEntityPermissionException ex = new NoEntityPermissionException(NoEntityPermissionMessage);
            ex.setEntityFullPath(entityFullPathName);
            throw ex;
        }

    }

    /**
     * Checks analysis support for the business entity number decoded from the associate name. When
     * support is off, it throws EntityNotSupportAnalysisException; its formatted message and its
     * entityFullPath both use the readable path from getEntityFullPathName.
     */
    public void checkSupportQingAnalysis(UserContext userContext, Entity entity) throws EntityNotSupportAnalysisException {
        ERPCloudEntityAssociateName entityAssociateName = ERPCloudEntityAssociateName.decodeFormJson(entity.getAssociateName());
        String entryEntityName = entityAssociateName.getEntityNumber();

        boolean support = QingServiceHelper.isSupportQingAnalysis(entryEntityName);
        if (!support) {

            String entityFullPathName = getEntityFullPathName(entityAssociateName, entity.getAlias());
            String notSupportQingAnalysisMessage = String.format(Messages.getMLS(userContext, "entityNotSupportQingAnalysis",
                            "实体（%s）未开启“支持轻分析”设置项，请在开发平台的对应表单中进行设置。", Messages.ProjectName.MSERVICE_ABI),
                    entityFullPathName);
            EntityNotSupportAnalysisException ex = new EntityNotSupportAnalysisException(notSupportQingAnalysisMessage);
            ex.setEntityFullPath(entityFullPathName);
            throw ex;
        }
    }


    /**
     * Collects the key of every column in the processed metadata into a set sized to the column
     * count. Because the user context is null, getQingMeta's error message uses its own context.
     * When metadata or its columns are missing, or any step throws, null is returned rather than
     * an empty set, and failures are only logged as warnings.
     */
    protected Set<String> getAllFieldNamesIncludingUnsupported(Entity entity) {
        try {
            ERPCloudEntityAssociateName entityAssociateName = ERPCloudEntityAssociateName.decodeFormJson(entity.getAssociateName());
            String entityNumber = entityAssociateName.getEntityNumber();
            String appId = entityAssociateName.getAppId();

            // Get complete QingMeta without checking support status
            QingMeta meta = getQingMeta(appId, entityNumber, null);

            if (meta == null || meta.getColumns() == null) {
                return null;
            }

            Set<String> allFieldNames = new HashSet<>(meta.getColumns().size());
            for (Field field : meta.getColumns()) {
                allFieldNames.add(field.getKey());
            }

            return allFieldNames;
        } catch (Exception e) {
            LogUtil.warn("Failed to get all field names for entity: " + entity.getAssociateName() + ", " + e.getMessage());
            return null;  // Return null means skip field existence check
        }
    }

    /**
     * Returns 0 without querying when the filter can never match. With no unpushdownable filter
     * and no post processor for the entity, it counts by iterating the DataSet directly. Otherwise
     * rows go through the QING_ENTITY_DATA_PREVIEW processor group, and CalcDataRowCountCallBack
     * counts the rows the handler passes to it. Every exception, including source exceptions, is
     * wrapped as ERPEntityParseException.
     */
    @Override
    public long getDataCount(UserContext userContext, RuntimeEntity runtimeEntity) throws AbstractSourceException {
        long dataCount = 0L;
        DataSet dataSet = null;
        IQingTableRowDataProcessor rowDataProcessor = null;

        try {
            RuntimeFilterUtil.Prediction prediction = new RuntimeFilterUtil.Prediction();
            runtimeEntity.initFilter(ERPCloudEntityCompareFilter.class, ERPCloudEntityLogicalFilter.class, prediction);
            if (prediction.isAlwaysFalse()) {
                return 0L;
            }

            dataSet = queryEntity(userContext, runtimeEntity);
            IRuntimeFilter calculateFilter = runtimeEntity.getUnPushdownableFilter();
            if (null == calculateFilter && !existProcessorForEntity(runtimeEntity.getAssociateName())) {
                while (dataSet.hasNext()) {
                    dataSet.next();
                    dataCount++;
                }
            } else {
                // The AtomicInteger lets the callback update a count this method owns; its int
                // value is widened to the long result.
                AtomicInteger countRef = new AtomicInteger(0);
                IRowDataHandleCallBack callBack = new CalcDataRowCountCallBack(countRef);

                rowDataProcessor = getTableDataPreviewProcessor("QING_ENTITY_DATA_PREVIEW", runtimeEntity);

                COSMICEntityDataSet cosmicEntityDataSet = new COSMICEntityDataSet(dataSet);
                COSMICQingDataSetHandler dataSetHandler = new COSMICQingDataSetHandler(rowDataProcessor, callBack, false);
                dataSetHandler.processDataSet(runtimeEntity, cosmicEntityDataSet);
                dataCount = countRef.get();
            }

        } catch (Exception e) {
            String erpEntityParseErrorMsg = Messages.getMLS(userContext, "erpEntityParseExceptionMsg", "实体解析异常。", Messages.ProjectName.MSERVICE_ABI);
            throw new ERPEntityParseException(erpEntityParseErrorMsg, e);
        } finally {
            if (null != rowDataProcessor) {
                //释放资源
                rowDataProcessor.dispose();
            }
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return dataCount;
    }

    /**
     * Checks for a post processor using the app id, entity number and entry entity name, all
     * decoded from the associate name.
     */
    private boolean existProcessorForEntity(String associateName) {
        ERPCloudEntityAssociateName entityAssociateName = ERPCloudEntityAssociateName
                .decodeFormJson(associateName);
        String appId = entityAssociateName.getAppId();
        String entityNumber = entityAssociateName.getEntityNumber();
        String entryEntityName = entityAssociateName.getEntryEntityName();
        return EntityPostProcessorFactory.existProcessorForEntity(appId, entityNumber, entryEntityName);
    }

    /**
     * Looks the field up on the main entity type by the property's associate name. A collection
     * property is never unique. A simple property is unique only when it is the primary key. Any
     * other result, including a missing property (null), returns false.
     */
    @Override
    protected boolean isDataFieldUnique(UserContext userContext, RuntimeEntity runtimeEntity, RuntimeProperty fieldName) throws AbstractSourceException {
        ERPCloudEntityAssociateName entityAssociateName = ERPCloudEntityAssociateName
                .decodeFormJson(runtimeEntity.getAssociateName());
        String entityNumber = entityAssociateName.getEntityNumber();
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);

        IDataEntityProperty entityProperty = mainEntityType.findProperty(fieldName.getAssociateName());
        if (entityProperty instanceof ICollectionProperty) {
            return false;
        }
        if (entityProperty instanceof ISimpleProperty) {
            return ((ISimpleProperty) entityProperty).isPrimaryKey();
        }

        return false;
    }

    /**
     * A union entity gets a BizUnionRuntimeEntity and skips the root lookup. Any other entity gets
     * a BizRuntimeEntity whose root associate name comes from the topmost ancestor found in
     * entityMap. When entityMap is null, the root associate name is not set here.
     */
    @Override
    public RuntimeEntity newRuntimeEntity(AbstractEntity designtimeDataObject,
        Map<String, AbstractEntity> entityMap, Set<String> whitePropertySet, AbstractSource source,
        UserContext userContext, String ownerId) {

        // 初始化runtimeDataObject的运行时属性
        BizRuntimeEntity runtimeEntity = null;
        if (designtimeDataObject.isUnion()) {
            return new BizUnionRuntimeEntity((UnionEntity)designtimeDataObject, whitePropertySet, source, userContext, ownerId);
        }
        runtimeEntity = new BizRuntimeEntity(designtimeDataObject, whitePropertySet, source, userContext, ownerId);
        // 主动设置RootEntityAssociateName字段
        if (null != entityMap) {
            Entity topParent = getTopParent(designtimeDataObject, entityMap);
            runtimeEntity.setRootEntityAssociateName(topParent.getAssociateName());
        }
        return runtimeEntity;
    }

    /**
     * Instead of throwing, sets a DATA_CENTER_APP_ERROR error info on each entity whose app fails
     * the permission check, so the rest of the list is still checked. A null or empty list returns
     * at once.
     */
    @Override
    public void checkSourceLegality(UserContext userContext, AbstractSource source, List<Entity> entityArrayList,
        AbstractDataSourceDomain domain) {
        if (CollectionUtils.isEmpty(entityArrayList)) {
            return;
        }
        for (Entity entity : entityArrayList) {
            ERPCloudEntityAssociateName entityAssociateName = ERPCloudEntityAssociateName
                .decodeFormJson(entity.getAssociateName());
            String appId = entityAssociateName.getAppId();
            String appNumber = AppMetadataCache.getAppNumberById(appId);
            if (StringUtils.isBlank(appNumber)) {
                appNumber = appId;
            }

            try {
                AppUtil.checkAppPerm(appNumber);
            } catch (AbstractException e) {
                setEntityErrorState(userContext, entity, EntityErrorState.DATA_CENTER_APP_ERROR, AppErrorDataSourceException.getAppException(e,appNumber));
            }
        }
    }

    /**
     * Copies the exception's error code and message, plus the entity name, into a new
     * EntityErrorInfo that is set on the entity.
     */
    private void setEntityErrorState(UserContext userContext, Entity entity,
        EntityErrorState errorState, AppErrorDataSourceException e) {
        EntityErrorInfo entityErrorInfo = new EntityErrorInfo(errorState);
        entityErrorInfo.setErrorCode(e.getErrorCode());
        entityErrorInfo.setErrorDesc(e.getMessage());
        entityErrorInfo.setEntityName(entity.getName());
        entity.setErrorInfo(entityErrorInfo);
    }

    // 沿父实体逐级向上查找顶层实体
    private Entity getTopParent(AbstractEntity designtimeDataObject,
        Map<String, AbstractEntity> entityMap) {
        String parentName = designtimeDataObject.getParentName();
        // The cast requires a plain Entity; newRuntimeEntity only calls this for objects that are
        // not unions.
        Entity parent = (Entity)designtimeDataObject;
        // Stops at the first parent name missing from entityMap and returns the last entity found.
        // Example: A has parent B and B has parent C, which is not in the map, so B is returned.
        // An entity with no parent returns itself.
        while (null != parentName) {
            Entity temp = (Entity)entityMap.get(parentName);
            if (null == temp) {
                break;
            }
            parentName = temp.getParentName();
            parent = temp;
        }
        return parent;
    }

    /**
     * Splits the entity path on SPLIT_CHAR. With at least three parts it builds cloud name/app
     * name/form display name from parts 0, 1 and 2. Example: parts [c1, a1, e1] give
     * cloudName(c1)/appName(a1)/formName(e1). A null path (StringUtils.split returns null), fewer
     * than three parts, or a logged IntegratedRuntimeException all fall back to defaultPath.
     */
    private String getEntityFullPathName(ERPCloudEntityAssociateName entityAssociateName, String defaultPath) {
        final char SPLIT_CHAR = '\001';
        final String SPLIT_STRING = "/";
        String nodePath = entityAssociateName.getEntityPath();
        String[] nodePaths = StringUtils.split(nodePath, SPLIT_CHAR);

        if (nodePaths == null || nodePaths.length <= 2) {
            return defaultPath;
        }

        String cloudId = nodePaths[0];
        String appId = nodePaths[1];
        String entityNumber = nodePaths[2];

        try{
            return IntegratedHelperImpl.getCloudNameById(cloudId) + SPLIT_STRING
                    + IntegratedHelperImpl.getAppNameById(appId) + SPLIT_STRING
                    + IntegratedHelper.queryFormDisplayName(entityNumber);
        }catch (IntegratedRuntimeException e){
            LogUtil.error("获取权限路径信息出错：" + e.getMessage(), e);
            return defaultPath;
        }
    }

    /**
     * Passes -1 for no row limit, the value used for extraction, counting and the table-count
     * check.
     */
    private DataSet queryEntity(UserContext userContext, RuntimeEntity runtimeEntity) throws NoEntityPermissionException {
        return queryEntity(userContext, runtimeEntity, -1);
    }

    /**
     * Builds fresh query parameters on each call and runs the list query. The returned DataSet
     * belongs to the caller, which closes it in finally.
     */
    private DataSet queryEntity(UserContext userContext, RuntimeEntity runtimeEntity, int topRows) {
        QueryListParameter queryListParameter = getQueryListParameter(runtimeEntity, topRows);
        return QingServiceHelper.queryList(queryListParameter);
    }

    /**
     * Renders a readable SELECT text for the preview. Each QFilter is appended through toString()
     * and wrapped in parentheses when it has nested filters. Filters are joined by AND, and a null
     * slot is written as NULL. Example: fields id,name, entity e1 and one filter f give SELECT
     * id,name FROM  e1 WHERE  f, with the double spaces the appends produce.
     */
    private String createEntityOql(RuntimeEntity runtimeEntity, int topRows) {
        QueryListParameter queryListParameter = getQueryListParameter(runtimeEntity, topRows);
        String entityName = queryListParameter.getEntityName();
        String selectFields = queryListParameter.getSelectFields();
        QFilter[] filters = queryListParameter.getFilters();
        String orderBys = queryListParameter.getOrderBys();
        StringBuilder entityOql = new StringBuilder(128);
        entityOql.append("SELECT");
        if (StringUtils.isNoneBlank(selectFields))
            entityOql.append(" ").append(selectFields);
        entityOql.append(" FROM ").append(" ").append(entityName);
        if (filters != null && filters.length > 0) {
            entityOql.append(" WHERE ");
            for (int i = 0, n = filters.length; i < n; i++) {
                if (i > 0) {
                    entityOql.append(" AND ");
                }
                QFilter qfilter = filters[i];
                if (qfilter != null) {
                    boolean multi = qfilter.getNests(false).size() > 0;
                    if (multi)
                        entityOql.append('(');
                    entityOql.append(" ").append(qfilter);
                    if (multi)
                        entityOql.append(')');
                } else {
                    entityOql.append(" NULL ");
                }
            }
        }
        if (orderBys != null && orderBys.length() > 0) {
            entityOql.append(" ORDER BY").append(" ").append(orderBys);
        }

        return entityOql.toString();
    }

    /**
     * Recursively maps a JSON array to nodes, and non-array input adds nothing. Each object needs
     * an id, and name falls back to that id. An object with children becomes a folder, dropped
     * when none of its children survive. One without children becomes a leaf, dropped when its id
     * is in the not-supported set. A node's name is its encoded id path from the root, its display
     * name the JSON name, and its comment info the id.
     */
    private void parseUsableEntityNode(List<String> nodePaths, FolderNode root, JsonElement jsonElement, Set<String> isNotQingAnalysis) {
        if (jsonElement.isJsonArray()) {
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            for (int cloudIndex = 0; cloudIndex < jsonArray.size(); cloudIndex++) {
                JsonObject jsonObject = jsonArray.get(cloudIndex).getAsJsonObject();
                String id = jsonObject.get("id").getAsString();
                String name = jsonObject.has("name") ? jsonObject.get("name").getAsString() : id;
                AbstractNode node;
                List<String> newNodePaths = new ArrayList<>(nodePaths);
                newNodePaths.add(id);

                if (jsonObject.has("children")) {
                    JsonElement children = jsonObject.get("children");
                    FolderNode folderNode = new FolderNode();
                    parseUsableEntityNode(newNodePaths, folderNode, children, isNotQingAnalysis);
                    if (folderNode.getChildCount() == 0) {
                        continue;
                    }
                    node = folderNode;
                } else {
                    if (isNotQingAnalysis.contains(id)) {
                        continue;
                    }
                    node = new LeafNode();
                    // The leaf's app id is the last id of its parent path, so leaves are expected
                    // below an app-level folder. A leaf at the top level makes get(-1) throw,
                    // which getUsableEntities reports as a parse exception.
                    String appId = nodePaths.get(nodePaths.size() - 1);
                    // The leaf id is passed as both the entity number and the entry entity name.
                    if (EntityPostProcessorFactory.existProcessorForEntity(appId, id, id)) {
                        ((LeafNode) node).setType(ERPCloudEntityType.WITH_POST_PROCESSOR_ENTITY.name().toLowerCase());
                    } else {
                        ((LeafNode) node).setType(ERPCloudEntityType.ENTITY.name().toLowerCase());
                    }

                }
                // Example: the ids c1, a1, e1 collected on the way down are encoded by
                // createEntityPath into the leaf's name.
                node.setName(ERPCloudEntityAssociateName.createEntityPath(newNodePaths));
                node.setDisplayName(name);
                node.setCommentInfo(id);
                root.addChild(node);
            }
        }
    }


    /**
     * Wraps the given visitor in an ERPCloudEntitySourceVisitor bound to the entity and its meta
     * entity; abstractEntity must be a plain Entity or the cast throws.
     */
    @Override
    public AbstractSingleDataSourceVisitor createEntityExtractModelDataSourceVisitor(AbstractEntity abstractEntity, DSMetaEntity dsMetaEntity, AbstractSingleDataSourceVisitor dataSourceVisitor) {
        return new ERPCloudEntitySourceVisitor((Entity) abstractEntity, dsMetaEntity, dataSourceVisitor);
    }

    @Override
    public void fixRuntimeExtractModeDSMetaEntity(AbstractEntity entity, DSMetaEntity dsMetaEntity, MetaInfo metaInfo) {
        //合并类型为1的子视图，并显示其中的字段
        List<DSMetaEntitySubView> subViews = metaInfo.getSubViews();
        // Without subviews the method returns before the final step, so the entity's view items
        // are also left unchanged.
        if (null == subViews) {
            return;
        }

        // Indexes properties by name once, so each view item below is matched with a map lookup
        // instead of a scan.
        Map<String, DSMetaProperty> propertyMap = MapUtils.collectionToMap(dsMetaEntity.getProperties(), new MapUtils.IMapKeySelector<DSMetaProperty>() {
            @Override
            public String getKey(DSMetaProperty dsMetaProperty) {
                return dsMetaProperty.getName();
            }
        });

        for (DSMetaEntitySubView subView : subViews) {
            if (subView.getSubViewType() != 1) {
                continue;
            }

            dsMetaEntity.getSubViews().add(subView);

            if (null == subView.getViewItems()) {
                continue;
            }

            for (AbstractDSViewItem viewItem : subView.getViewItems()) {
                // The cast requires every item in a type-1 subview to be a DSMetaFieldItem. A name
                // with no matching property is skipped.
                DSMetaFieldItem fieldItem = (DSMetaFieldItem) viewItem;
                DSMetaProperty dsMetaProperty = propertyMap.get(fieldItem.getName());
                if (null != dsMetaProperty) {
                    dsMetaProperty.setHide(false);
                }
            }
        }
        // Last, the entity's view items are replaced with those from metaInfo.
        dsMetaEntity.setViewItems(metaInfo.getViewItems());
    }


    /**
     * 以线上实体的扩展信息副本修复本地实体的扩展。
     *
     * @param userContext
     * @param local
     * @param designtimeDataObject
     */
    @Override
    public void fixEntityExtension(UserContext userContext, Entity local, DesigntimeDataObject designtimeDataObject) {
        // The entity is looked up by associate name; the live design object may no longer contain
        // it.
        Entity myLiveEntity = designtimeDataObject.getEntityByAssosiateName(local.getAssociateName());
        if (null == myLiveEntity) {
            // 线上实体不存在时使用空扩展
            local.setExtensionProvider(new ErpEntityExtensionProvider(new ErpCloudEntityExtension()));
            LogUtil.warn("entity not exit :" + local.getAssociateName() + ", from :" + designtimeDataObject.getName());
            return;
        }
        // The local entity gets the result of makeCopy rather than the live object's extension.
        // This matters because design objects may be cached, as isDesignDataObjCachable returns
        // true.
        ErpCloudEntityExtension extension = (ErpCloudEntityExtension) myLiveEntity.getExtension(ErpCloudEntityExtension.class);
        ErpCloudEntityExtension extensionCopy = extension.makeCopy();
        local.setExtensionProvider(new ErpEntityExtensionProvider(extensionCopy));
    }

    /**
     * 以线上实体的类型修复本地实体的类型。
     *
     * @param local
     * @param live
     */
    public void fixEntityType(Entity local, Entity live) {
        local.setErpCloudEntityType(live.getErpCloudEntityType());
    }

    /**
     * 为主键属性补充非空筛选项。
     *
     * @param target
     */
    @Override
    public void fixEntityPkFilterItem(Entity target) {
        // This overload returns a single Property, the one the filter accepts as the pk property.
        // When there is none, nothing is added.
        Property pkProp = target.getProperties(new IPropertyFilter() {
            @Override
            public boolean doFilter(Property property) {
                return property.isPkProperty();
            }
        });

        if (null == pkProp) {
            return;
        }

        List<FilterItem> currentFilters = target.getFilters();
        // Keeps the method idempotent: an existing NOT_NULL item on the pk property makes the call
        // a no-op, so repeated fixes add only one such item.
        for (FilterItem filterItem : currentFilters) {
            if (filterItem.getProprety().equals(pkProp.getName())
                    && filterItem.getCompareOp() == FilterItem.CompareOp.NOT_NULL) {
                //已经存在此类筛选
                return;
            }
        }

        // 新增筛选项
        FilterItem pkNotNullFilter = new FilterItem();
        pkNotNullFilter.setCompareType(CompareType.APPOINTED);
        pkNotNullFilter.setCompareOp(FilterItem.CompareOp.NOT_NULL);
        pkNotNullFilter.setProperty(pkProp.getName());

        List<FilterItem> newFilters = new ArrayList<>(1);
        newFilters.add(pkNotNullFilter);
        // appendFilterItem joins the current and new items with AND, and the returned list is set
        // back on the entity.
        currentFilters = FilterItem.appendFilterItem(currentFilters, newFilters, FilterItem.LogicOp.AND);

        target.setFilters(currentFilters);
    }


    /**
     * Overload for an associate-name JSON: it decodes the app id and entity number, then
     * delegates.
     */
    private QingMeta getQingMeta(String runtimeEntityAssociateName, UserContext userContext) throws ERPEntityParseException {
        ERPCloudEntityAssociateName entityAssociateName = ERPCloudEntityAssociateName.decodeFormJson(runtimeEntityAssociateName);
        String appId = entityAssociateName.getAppId();
        String entityNumber = entityAssociateName.getEntityNumber();
        return getQingMeta(appId, entityNumber, userContext);
    }

    /**
     * Fetches analysis metadata for the app and entity, and applies the meta processors only when
     * the result is non-null; a null result is returned as is. Any failure, including a processor
     * error, becomes ERPEntityParseException. Its message is localized with a new
     * IntegratedUserContext rather than the caller's context, which can be null.
     */
    private QingMeta getQingMeta(String appId, String entityNumber, UserContext userContext) throws ERPEntityParseException {
        try {
            QingMeta qingMeta = QingServiceHelper.queryAnalysisMeta(appId, entityNumber, null, userContext);
            if (null != qingMeta) {
                customProcessQingMeta(entityNumber, qingMeta);
            }
            return qingMeta;
        } catch (Exception e) {
            String erpEntityParseErrorMsg = Messages.getMLS(new IntegratedUserContext(), "erpEntityParseExceptionMsg", "实体解析异常。", Messages.ProjectName.MSERVICE_ABI);
            throw new ERPEntityParseException(erpEntityParseErrorMsg, e);
        }

    }

    /**
     * Allows the base class to cache the design objects that getDesigntimeDataObject builds.
     */
    @Override
    public boolean isDesignDataObjCachable() {
        return true;
    }

    /**
     * Returns true at once for a database other than MySQL, which limits a single join to 61
     * tables. For MySQL it rebuilds the online design object and refreshes the passed entity's
     * extension from it, which changes that entity. It then builds a runtime entity with no white
     * list, inits it and its filter, and asks for the largest join table count of the unlimited
     * query. Example: a count of 62 returns false, 61 returns true.
     */
    @Override
    public boolean isOkForMySQLMoreThan61Tables(UserContext userContext, Entity entity, AbstractSource source) throws AbstractSourceException{
        //检测表数是否超过 【61】
        ERPCloudEntityAssociateName entityAssociateName = ERPCloudEntityAssociateName.decodeFormJson(entity.getAssociateName());
        String entityNumber = entityAssociateName.getEntityNumber();
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        DBRoute dbRoute = DBRoute.of(entityType.getDBRouteKey());
        DBType dbType = DB.getDBType(dbRoute);
        if (dbType != DBType.MySQL) {
            //不是mysql数据库，肯定没问题的
            return true;
        } else {
            //是mysql数据库，检测数据表个数（主表 + 子表）看看有没有超过61个
            DesigntimeDataObject onlineDesignModel = getDesigntimeDataObject(userContext, source, entity.getAssociateName());
            fixEntityExtension(userContext, entity, onlineDesignModel);
            // The user id is passed as the owner id, and no white-property set is given.
            RuntimeEntity runtimeEntity = new BizRuntimeEntity(entity, null, source, userContext, userContext.getUserId());
            runtimeEntity.init(null);
            RuntimeFilterUtil.Prediction prediction = new RuntimeFilterUtil.Prediction();
            runtimeEntity.initFilter(ERPCloudEntityCompareFilter.class, ERPCloudEntityLogicalFilter.class, prediction);
            // A filter that can never match means no query runs, so there is no join to limit.
            if (prediction.isAlwaysFalse()) {
                return true;
            }

            QueryListParameter queryListParameter = getQueryListParameter(runtimeEntity, -1);
            int count = QingServiceHelper.getMaxQueryJoinTableCount(queryListParameter);
            LogUtil.info("maxSingleQueryJoinTableSize:" + runtimeEntity.getAssociateName() + ",count:" + count);
            if (count > 61) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 创建树形属性的运行时处理器。
     */
    public ITreePropertyProcessor createTreePropertyProcessor() {
        return new FixTreePropertyRuntimeProcess();
    }


    /**
     * Turns the runtime entity into query parameters: a random key, the app id and entity number
     * from the associate name, the pushdownable filter and the selected properties. Each
     * ORM-supported associate name is taken once. Plain fields join a comma list. Fields whose
     * extension props contain isMulBasedataField go to a separate list. All of them go into
     * allSelectFields in order. Queries are always isolated by organization.
     */
    private QueryListParameter getQueryListParameter(RuntimeEntity runtimeEntity, int topRows) {
        ERPCloudEntityAssociateName entityAssociateName = ERPCloudEntityAssociateName
                .decodeFormJson(runtimeEntity.getAssociateName());
        String appId = entityAssociateName.getAppId();
        String entityNumber = entityAssociateName.getEntityNumber();
        // The key is a UUID without dashes, made new on each call, so the preview's query and OQL
        // parameters carry different keys.
        String algoKey = UUID.randomUUID().toString().replaceAll("-", "");
        // The cast relies on initFilter having been called with ERPCloudEntityCompareFilter and
        // ERPCloudEntityLogicalFilter, as each caller here does first; a null filter means none is
        // set.
        IERPCloudEntityFilter runtimeFilter = (IERPCloudEntityFilter) runtimeEntity.getPushdownableFilter();

        StringBuilder selectFields = new StringBuilder();
        List<RuntimeProperty> runtimeProperties = runtimeEntity.getSelectedPriProperties();
        Set<String> uniqueFields = new HashSet<>();
        List<String> allSelectedFields = new ArrayList<>(10);
        List<String> mulSelectedField = new ArrayList<>(10);
        String pk = null;
        // Example: properties a, b (multi-basedata) and a again give selectFields a,
        // mulSelectedField [b] and allSelectedFields [a, b].
        for (RuntimeProperty runtimeProperty : runtimeProperties) {
            String rowNameFieldText = runtimeProperty.getAssociateName();
            // Only ORM-supported names enter uniqueFields, so a repeated property that is not
            // ORM-supported is visited again and can still set pk.
            if (uniqueFields.contains(rowNameFieldText)) {
                continue;
            }
            if (runtimeProperty.isSupportOrm()) {
                uniqueFields.add(rowNameFieldText);
                if (!runtimeProperty.getProperty().getExtensionProps().containsKey("isMulBasedataField")
                        ) {
                    selectFields.append(rowNameFieldText).append(",");
                } else {
                    mulSelectedField.add(rowNameFieldText);
                }

                allSelectedFields.add(rowNameFieldText);
            }
            // pk ends up as the associate name of the last selected property whose alias starts
            // with PK, whether or not it is ORM-supported.
            if (null != runtimeProperty.getProperty() && null != runtimeProperty.getProperty().getAlias()
                    && runtimeProperty.getProperty().getAlias().startsWith("PK")) {
                pk = rowNameFieldText;
            }
        }

        // Only when multi-basedata fields are selected and no PK-alias property was found is pk
        // looked up from the extension's entry-to-pk map, keyed by the entry entity name.
        if(mulSelectedField.size() > 0 && pk == null){
            pk = tryGetPKFromRuntimeEntity(runtimeEntity, entityAssociateName.getEntryEntityName());
        }

        // Drops the trailing comma, and an empty builder stays empty. Example: a,b, becomes a,b.
        int newLength = selectFields.length() > 0 ? selectFields.length() - 1 : 0;
        selectFields.setLength(newLength);

        QueryListParameter queryListParameter = new QueryListParameter(algoKey, appId
                , new TimeService(), new UserService(), entityNumber, selectFields.toString(), topRows);
        // 按组织隔离查询
        queryListParameter.setIsolationOrg(true);

        queryListParameter.setMulBasedataSelectFields(mulSelectedField);
        queryListParameter.setAllSelectFields(allSelectedFields.toArray(new String[0]));
        if (runtimeFilter != null) {
            // The pushdownable filter, when present, is the only filter placed in the query; the
            // unpushdownable one is not added here.
            queryListParameter.setFilters(new QFilter[]{runtimeFilter.getFilter()});
        }
        queryListParameter.setPk(pk);
        return queryListParameter;
    }

    /**
     * Returns null when the extension is missing, when its pk map is empty, when the map has no
     * entry for entityName, or when any exception occurs, which is logged.
     */
    private String tryGetPKFromRuntimeEntity(RuntimeEntity runtimeEntity, String entityName){
        try {
            String targetPK = null;
            ErpCloudEntityExtension extension = (ErpCloudEntityExtension) runtimeEntity.getExtension(ErpCloudEntityExtension.class);
            if(extension != null && MapUtils.isNotEmpty(extension.getEntityPkFieldMap())){
                Map<String, String> entityPkFieldMap = extension.getEntityPkFieldMap();
                targetPK = entityPkFieldMap.get(entityName);
            }
            return targetPK;
        } catch (Exception e) {
            LogUtil.error("try get pk from runtime entity error：" + e.getMessage(), e);
            return null;
        }
    }

}
