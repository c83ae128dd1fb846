/*
 * Resolves references of the application-menu kind and forwards each overridden reference,
 * publish, import/export, data-preparation and timed-push operation to a delegate handler. Most
 * operations first work out a real reference type through one of the two getRealRefType overloads.
 * Those overloads may turn appmenu into appmenu_qing when a dashboard model cache or a publish
 * record exists. The operation then fetches a lazily cached delegate keyed by that type, though
 * several operations send an unresolved appmenu to the appmenu_qing key and the import paths key
 * by the handler's own refType. The DAOs, publish domain and path/id switcher are also created
 * lazily from the inherited executor, user context and transaction, and loadRefFullPath builds a
 * readable cloud/app/menu path for a published reference.
 */
package kd.bos.mservice.abi.publish.appmenu.refhandler;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.ref.ISwitchPathAndIdHandler;
import com.kingdee.abi.common.ref.model.RefTypeEnum;
import com.kingdee.abi.core.exception.PersistentModelParseException;
import com.kingdee.abi.core.exception.PersistentModelTooModernException;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.dashboard.cache.DashboardModelBookCache;
import com.kingdee.abi.dashboard.exception.DashboardException;
import com.kingdee.abi.dashboard.model.ReferenceMap;
import com.kingdee.abi.dashboard.reference.AbstractRefHandler;
import com.kingdee.abi.dashboard.reference.IExImportPublishable;
import com.kingdee.abi.dashboard.reference.IExImportable;
import com.kingdee.abi.dashboard.reference.IPrepareDataable;
import com.kingdee.abi.dashboard.reference.IPublishable;
import com.kingdee.abi.dashboard.reference.ITimingPushable;
import com.kingdee.abi.dashboard.reference.impl.QingRefHandler;
import com.kingdee.abi.data.exception.ModelParseException;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.imagelibrary.exception.ImglibException;
import com.kingdee.abi.manage.domain.AbstractThemeManageDomain;
import com.kingdee.abi.manage.exception.ImportThemeException;
import com.kingdee.abi.manage.imexport.model.po.IDashboardExportFilePathGetter;
import com.kingdee.abi.manage.imexport.model.po.dashboard.ExportDsbSchemaProperty;
import com.kingdee.abi.manage.imexport.model.runtime.DashboardImportModel;
import com.kingdee.abi.manage.imexport.model.runtime.DashboardPublishImportModel;
import com.kingdee.abi.preparedata.cache.ProgressModel;
import com.kingdee.abi.preparedata.exception.PrepareDataException;
import com.kingdee.abi.preparedata.handler.AbstractPrepareDataHandler;
import com.kingdee.abi.preparedata.preparedatacontext.IPrepareDataContext;
import com.kingdee.abi.publish.dao.PublishInfoDao;
import com.kingdee.abi.publish.domain.CommonPublishDomain;
import com.kingdee.abi.publish.model.PublishPO;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import kd.bos.mservice.abi.publish.appmenu.dao.PublishAppMenuDao;
import kd.bos.mservice.abi.publish.appmenu.model.PublishAppMenuVO;
import kd.bos.mservice.abi.util.IntegratedHelperImpl;

/**
 * Holds the one refType set at construction. Only when that type is appmenu does type resolution
 * consult the cache and publish records; for any other value every call is keyed by that value
 * unchanged.
 */
public class AppMenuRefHandler extends AbstractRefHandler implements IExImportable, IPublishable,
        IExImportPublishable, ITimingPushable, IPrepareDataable {

    private static final String SCHEMA_CACHE_SUFFIX = "_appmenu";
    private PublishAppMenuDao publishAppMenuDao;
    private PublishInfoDao publishInfoDao;
    private ISwitchPathAndIdHandler switchPathAndIdHandler;
    private CommonPublishDomain commonPublishDomain;

    /**
     * Delegates cached per type key, with initial capacity 3. Whatever the key, the stored object
     * is a QingRefHandler built for appmenu_qing, so the appmenu and appmenu_qing keys can each
     * hold a separate instance of the same kind.
     */
    private Map<RefTypeEnum, AbstractRefHandler> refHandlerMap = new HashMap<RefTypeEnum, AbstractRefHandler>(3);

    /**
     * Only the type is set here. The executor, user context and transaction come from the
     * inherited setters and must be set before the first delegating call, because getRefHandler
     * and the lazy getters copy them when they first create an object.
     */
    public AppMenuRefHandler(RefTypeEnum refType) {
        setRefType(refType);
    }

    private PublishAppMenuDao getPublishAppMenuDao() {
        if (this.publishAppMenuDao == null) {
            // Built once on first use with the executor current at that moment; a later
            // replacement of dbExecutor does not reach this DAO.
            this.publishAppMenuDao = new PublishAppMenuDao(this.dbExecutor);
        }
        return this.publishAppMenuDao;
    }

    /**
     * Overrides the base hook with a constant, so every instance shares the same suffix whatever
     * its refType.
     */
    protected String getSchemaCacheSuffix() {
        return SCHEMA_CACHE_SUFFIX;
    }

    private PublishInfoDao getPublishInfoDao() {
        if (publishInfoDao == null) {
            publishInfoDao = new PublishInfoDao(dbExecutor);
        }
        return publishInfoDao;
    }

    private AbstractRefHandler getRefHandler(RefTypeEnum refType) {
        if (refHandlerMap.get(refType) == null) {
            // The key only decides which cached instance is returned: every delegate is a
            // QingRefHandler for appmenu_qing. For example, getRefHandler(appmenu) and
            // getRefHandler(appmenu_qing) return two different instances of that same kind.
            AbstractRefHandler refHandler = new QingRefHandler(RefTypeEnum.appmenu_qing);
            // Context is copied into the delegate only here, so it keeps the executor, user
            // context and transaction that were set when this key was first used.
            refHandler.setDBExecutor(this.dbExecutor);
            refHandler.setUserContext(this.userContext);
            refHandler.setTx(this.tx);
            refHandlerMap.put(refType, refHandler);
        }
        return refHandlerMap.get(refType);
    }

    protected CommonPublishDomain getCommonPublishDomain() {
        if (commonPublishDomain == null) {
            // Shares the same lazily copied user context, transaction and executor;
            // loadRefFullPath and isRefPreset read publish info through it.
            commonPublishDomain = new CommonPublishDomain(userContext, tx, dbExecutor);
        }
        return commonPublishDomain;
    }

    public ISwitchPathAndIdHandler getSwitchPathAndIdHandler() {
        if (null == switchPathAndIdHandler) {
            // Built once and reused, so the switcher keeps the context present at its first
            // request.
            switchPathAndIdHandler = new AppMenuSwitchPathAndIdHandler(userContext, tx, dbExecutor);
        }
        return switchPathAndIdHandler;
    }

    @Override
    public void saveOrUpdateReference(String dsbId, ReferenceMap refMap) throws DashboardException,
            AbstractIntegratedException, SQLException {
        // Resolving may also rewrite refMap's stored type to appmenu_qing before the map is passed
        // down. A type still resolved as appmenu is routed to the appmenu_qing key, so this
        // operation uses one delegate whether or not the reference was resolved.
        RefTypeEnum refType = getRealRefType(refMap);
        if (refType == RefTypeEnum.appmenu) {
            getRefHandler(RefTypeEnum.appmenu_qing).saveOrUpdateReference(dsbId, refMap);
        } else {
            getRefHandler(refType).saveOrUpdateReference(dsbId, refMap);
        }
    }

    @Override
    public void copyReference(String fromDsbId, String toDsbId, ReferenceMap refMap,
            List<AbstractThemeManageDomain.IFileRollback> rollbackCollector) throws AbstractIntegratedException,
            SQLException {
        // Unlike saveOrUpdateReference, an unresolved appmenu type is used as the key itself, so
        // copying can run on a different delegate instance than saving.
        getRefHandler(getRealRefType(refMap)).copyReference(fromDsbId, toDsbId, refMap, rollbackCollector);
    }

    @Override
    public void copyExecutionReference(String fromDsbId, String toDsbId, ReferenceMap refMap,
            List<AbstractThemeManageDomain.IFileRollback> rollbackCollector, int type)
            throws AbstractIntegratedException, SQLException, PersistentModelParseException,
            PersistentModelTooModernException {
        getRefHandler(getRealRefType(refMap)).copyExecutionReference(fromDsbId, toDsbId, refMap, rollbackCollector,
                type);
    }

    @Override
    public void deleteReference(String dsbId, ReferenceMap refMap) throws AbstractIntegratedException, SQLException {
        // Same appmenu-to-appmenu_qing routing as saveOrUpdateReference.
        RefTypeEnum refType = getRealRefType(refMap);
        if (refType == RefTypeEnum.appmenu) {
            getRefHandler(RefTypeEnum.appmenu_qing).deleteReference(dsbId, refMap);
        } else {
            getRefHandler(refType).deleteReference(dsbId, refMap);
        }
    }

    public String loadRefFullPath(ReferenceMap refItem, String userId) throws AbstractIntegratedException, SQLException {
        String refToId = refItem.getRefToId();
        String fullPath = null;
        String publishName = null;

        // Publish info and the app-menu record are both looked up by refToId; the app-menu record
        // alone decides whether any path is produced.
        PublishPO publishPO = this.getCommonPublishDomain().loadPublishInfo(refToId);

        PublishAppMenuVO publishAppMenuVO = getPublishAppMenuDao().getAppQingMenuByPublishId(refToId);
        // publishName stays null when publish info is missing; the string concatenation below then
        // ends the path with the text null.
        if (publishPO != null && publishAppMenuVO != null) {
            publishName = publishPO.getName();
        }

        if (publishAppMenuVO != null) {
            // Each part whose id or looked-up name is null is skipped. Example: cloud Finance, app
            // GL, menu Reports, no second menu and publish Sales give Finance/GL/Reports/Sales;
            // without a cloud name the path starts with /GL.
            String root = "";
            String cloudId = publishAppMenuVO.getCloudId();
            if (cloudId != null) {
                String cloudName = IntegratedHelperImpl.getCloudNameById(cloudId);
                if (cloudName != null) {
                    root = cloudName;
                }
            }
            String appId = publishAppMenuVO.getAppId();
            if (appId != null) {
                String appName = IntegratedHelperImpl.getAppNameById(appId);
                if (appName != null) {
                    root += "/" + appName;
                }
            }
            String menuId = publishAppMenuVO.getAppMenuId();
            // Menu names are looked up per app, so both menu parts need appId as well as their own
            // menu id.
            if (appId != null && menuId != null) {
                String appMenuName = IntegratedHelperImpl.getAppMenuNameById(appId, menuId);
                if (appMenuName != null) {
                    root += "/" + appMenuName;
                }
            }
            String menuId2 = publishAppMenuVO.getAppMenuId2();
            if (appId != null && menuId2 != null) {
                String appMenuName2 = IntegratedHelperImpl.getAppMenuNameById(appId, menuId2);
                if (appMenuName2 != null) {
                    root += "/" + appMenuName2;
                }
            }
            // Returned only when an app-menu record exists; otherwise fullPath stays null.
            fullPath = root + "/" + publishName;
        }

        return fullPath;
    }

    /**
     * False both when the publish is not preset and when no publish record exists for refToId.
     */
    public boolean isRefPreset(String refToId) throws AbstractIntegratedException, SQLException {
        PublishPO publishPO = this.getCommonPublishDomain().loadPublishInfo(refToId);
        if (publishPO != null) {
            return publishPO.isPreset();
        }
        return false;
    }

    @Override
    public ReferenceMap createRefMap(String refToId) throws AbstractException {
        // The String overload of getRealRefType decides from a publish-info lookup alone and never
        // rewrites a map.
        return getRefHandler(getRealRefType(refToId)).createRefMap(refToId);
    }

    @Override
    public void addRefContent(Map<String, String> params, Map<String, Object> result) throws AbstractException {
        // A missing refToId entry gives null, which getRealRefType(String) turns into the
        // handler's own refType.
        String refToId = params.get("refToId");
        getRefHandler(getRealRefType(refToId)).addRefContent(params, result);
    }

    @Override
    public void createPublishedCarryDataDataSource(String tag, PublishPO publishPO, ReferenceMap referenceMap)
            throws PrepareDataException, ModelParseException, AbstractIntegratedException, SQLException, IOException {
        // The resolved map is passed on, so the delegate sees any type rewritten during
        // resolution.
        getRefHandler(getRealRefType(referenceMap)).createPublishedCarryDataDataSource(tag, publishPO, referenceMap);
    }

    @Override
    public void exportPublishedRefContent(String publishId, String folderPath, ReferenceMap refMap,
            IDashboardExportFilePathGetter dashboardExportFilePathGetter, ZipOutputStream zos) throws IOException,
            SQLException, ImglibException, AbstractIntegratedException {
        ((IExImportPublishable) getRefHandler(getRealRefType(refMap))).exportPublishedRefContent(publishId, folderPath,
                refMap, dashboardExportFilePathGetter, zos);
    }

    @Override
    public List<ReferenceMap> importPublishedRefContent(String publishId, DashboardImportModel dsbImportModel,
            DashboardPublishImportModel dashboardPublishImportModel, List<IFile> successImportFile)
            throws ImportThemeException, AbstractIntegratedException {
        // No type resolution happens here: the delegate is keyed by the handler's own refType. The
        // cast requires that delegate to implement IExImportPublishable, or a ClassCastException
        // is thrown.
        List<ReferenceMap> refMapList = ((IExImportPublishable) getRefHandler(refType)).importPublishedRefContent(
                publishId, dsbImportModel, dashboardPublishImportModel, successImportFile);
        return refMapList;
    }

    @Override
    public void separateImportModel(DashboardPublishImportModel dsbPublishImportModel,
            ExportDsbSchemaProperty dsbSchemaProperty, String schemaFileKey) {
        ((IExImportPublishable) getRefHandler(refType)).separateImportModel(dsbPublishImportModel, dsbSchemaProperty,
                schemaFileKey);
    }

    @Override
    public void exportRefContent(String dsbId, String dsbFolderPath, boolean isPreset, ReferenceMap referenceMap,
            ZipOutputStream zos) throws IOException, AbstractIntegratedException, SQLException, ImglibException {
        ((IExImportable) getRefHandler(getRealRefType(referenceMap))).exportRefContent(dsbId, dsbFolderPath, isPreset,
                referenceMap, zos);
    }

    /**
     * Like the other import methods, this keys by the handler's own refType rather than a resolved
     * one.
     */
    @Override
    public void importRefContent(String dsbId, DashboardImportModel dsbImportModel, List<IFile> successImportFile)
            throws PersistentModelParseException, PersistentModelTooModernException, AbstractIntegratedException,
            SQLException, ImglibException, IOException {
        ((IExImportable) getRefHandler(refType)).importRefContent(dsbId, dsbImportModel, successImportFile);
    }

    @Override
    public void separateImportModel(DashboardImportModel dsbImportModel, ExportDsbSchemaProperty dsbSchemaProperty,
            String schemaFileKey) {
        ((IExImportable) getRefHandler(refType)).separateImportModel(dsbImportModel, dsbSchemaProperty, schemaFileKey);
    }

    @Override
    public String getPrepareDataTag(String tag, String refToId) throws AbstractIntegratedException, SQLException {
        // Resolution uses only the publish lookup for refToId, so an appmenu handler reaches the
        // appmenu_qing key when a publish record exists.
        return ((IPrepareDataable) getRefHandler(getRealRefType(refToId))).getPrepareDataTag(tag, refToId);
    }

    @Override
    public IPrepareDataContext getDataPrepareContext(String tag, String refToId, boolean isStartBySchedule,
            boolean isFirstFromCache, ProgressModel progressModel) {
        return ((IPrepareDataable) getRefHandler(getRealRefType(refToId))).getDataPrepareContext(tag, refToId,
                isStartBySchedule, isFirstFromCache, progressModel);
    }

    @Override
    public AbstractPrepareDataHandler getDataPrepareHandler(IPrepareDataContext prepareDataContext) {
        // The context carries no id to resolve, so the handler's own refType is the key.
        return ((IPrepareDataable) getRefHandler(refType)).getDataPrepareHandler(prepareDataContext);
    }

    @Override
    public void savePublishReference(String dsbId, String publishId, ReferenceMap refMap, ModelBook modelBook)
            throws PersistentModelParseException, PersistentModelTooModernException, SQLException,
            AbstractIntegratedException {
        ((IPublishable) getRefHandler(getRealRefType(refMap))).savePublishReference(dsbId, publishId, refMap,
                modelBook);
    }

    @Override
    public void deletePublishContent(String publishId) throws AbstractIntegratedException, SQLException {
        // Here the publish id itself serves as the lookup id for resolution; an unresolved appmenu
        // is still sent to the appmenu_qing key.
        RefTypeEnum refType = getRealRefType(publishId);
        if (refType == RefTypeEnum.appmenu) {
            ((IPublishable) getRefHandler(RefTypeEnum.appmenu_qing)).deletePublishContent(publishId);
        } else {
            ((IPublishable) getRefHandler(refType)).deletePublishContent(publishId);
        }
    }

    @Override
    public void updatePublishedRef(String publishId, ReferenceMap refMap) throws AbstractIntegratedException,
            SQLException, DashboardException {
        // Same routing as saveOrUpdateReference; resolution may rewrite refMap's type first.
        RefTypeEnum refType = getRealRefType(refMap);
        if (refType == RefTypeEnum.appmenu) {
            ((IPublishable) getRefHandler(RefTypeEnum.appmenu_qing)).updatePublishedRef(publishId, refMap);
        } else {
            ((IPublishable) getRefHandler(refType)).updatePublishedRef(publishId, refMap);
        }
    }

    @Override
    public void deletePublishedRef(String publishId, String refUid, String refToId) throws AbstractIntegratedException,
            SQLException {
        // Resolution uses refToId, not publishId or refUid.
        RefTypeEnum refType = getRealRefType(refToId);
        if (refType == RefTypeEnum.appmenu) {
            ((IPublishable) getRefHandler(RefTypeEnum.appmenu_qing)).deletePublishedRef(publishId, refUid, refToId);
        } else {
            ((IPublishable) getRefHandler(refType)).deletePublishedRef(publishId, refUid, refToId);
        }
    }

    @Override
    public void saveTimingPushReference(String dashboardUniqueId, String sourceId, int sourceType, ReferenceMap refItem)
            throws AbstractIntegratedException, SQLException, PersistentModelParseException,
            PersistentModelTooModernException {
        ((ITimingPushable) getRefHandler(getRealRefType(refItem))).saveTimingPushReference(dashboardUniqueId, sourceId,
                sourceType, refItem);
    }

    @Override
    public void updateTimingPushReference(String sourceId, int sourceType, ReferenceMap refItem)
            throws AbstractIntegratedException, SQLException,
            com.kingdee.abi.dashboard.exception.PersistentModelParseException {
        // Same appmenu-to-appmenu_qing routing as the other update and delete paths.
        RefTypeEnum refType = getRealRefType(refItem);
        if (refType == RefTypeEnum.appmenu) {
            ((ITimingPushable) getRefHandler(RefTypeEnum.appmenu_qing)).updateTimingPushReference(sourceId, sourceType,
                    refItem);
        } else {
            ((ITimingPushable) getRefHandler(refType)).updateTimingPushReference(sourceId, sourceType, refItem);
        }
    }

    @Override
    public void deleteTimingPushReference(String sourceId, ReferenceMap refMap, int sourceType)
            throws AbstractIntegratedException, SQLException {
        // Resolution reads and may rewrite refMap before it is handed to the delegate.
        RefTypeEnum refType = getRealRefType(refMap);
        if (refType == RefTypeEnum.appmenu) {
            ((ITimingPushable) getRefHandler(RefTypeEnum.appmenu_qing)).deleteTimingPushReference(sourceId, refMap,
                    sourceType);
        } else {
            ((ITimingPushable) getRefHandler(refType)).deleteTimingPushReference(sourceId, refMap, sourceType);
        }
    }

    /**
     * 对应用菜单引用，根据驾驶舱缓存或发布信息判断真实的引用类型，必要时更新引用的类型
     */
    private RefTypeEnum getRealRefType(ReferenceMap referenceMap) {
        // Only an appmenu handler resolves; any other type returns refType unchanged and leaves
        // referenceMap alone.
        if (refType == RefTypeEnum.appmenu) {
            try {
                DashboardModelBookCache dashboardCache = new DashboardModelBookCache(referenceMap.getFileKey());
                // An existing dashboard model cache for the map's file key takes precedence over
                // the publish lookup. Either hit rewrites the map's stored type, a side effect
                // that callers pass on to their delegate.
                if (dashboardCache.exists()) {
                    referenceMap.setRefType(RefTypeEnum.appmenu_qing.toPersistance());
                } else if (null != referenceMap.getRefToId() && null != this.getPublishInfoDao()) {
                    PublishPO publishPO = this.getPublishInfoDao().getPublishInfoByInfoId(referenceMap.getRefToId());
                    if (publishPO != null) {
                        referenceMap.setRefType(RefTypeEnum.appmenu_qing.toPersistance());
                    }
                }
                // The result is read back from the map, so without a hit it is whatever type the
                // map already carried, for example appmenu.
                return RefTypeEnum.fromPersistance(referenceMap.getRefType());
            } catch (Exception e) {
                // Any failure in the cache check or lookup is swallowed and falls back to the type
                // the map carries at that point.
                return RefTypeEnum.fromPersistance(referenceMap.getRefType());
            }
        }
        return refType;
    }

    private RefTypeEnum getRealRefType(String refToId) {
        if (refType == RefTypeEnum.appmenu) {
            try {
                // Unlike the map overload, there is no cache check and nothing is stored; a null
                // id or a failed lookup falls back to refType.
                if (null != refToId && null != this.getPublishInfoDao()) {
                    PublishPO publishPO = this.getPublishInfoDao().getPublishInfoByInfoId(refToId);
                    if (publishPO != null) {
                        return RefTypeEnum.appmenu_qing;
                    }
                }
                return refType;
            } catch (Exception e) {
                return refType;
            }
        }
        return refType;
    }
}
