/*
 * Imports packaged subject and dashboard publish objects into the mobile light-app target.
 * doImport turns each object into an ImportAnalysisModel and groups the models by app type. Each
 * group that has a configured light-app user is posted first to a duplicate-name check and then to
 * a save endpoint. Saved models are traced back to their original publish ids through publishMap
 * into savedOriginPublishIds, and removeFailedPublish then drops every other object from the
 * caller's lists. Conflicts, duplicate flags, overwrite mappings and returned analysis ids go into
 * the ImportParamModel, and the instance's maps are never cleared between groups or calls.
 */
package kd.bos.mservice.abi.imexport.importer;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.api.IFileVisitor;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.imexport.importer.pkg.model.ImportParamModel;
import com.kingdee.abi.imexport.importer.pkg.publish.AbstractPublishImporter;
import com.kingdee.abi.imexport.model.SchemaObject;
import com.kingdee.abi.imexport.model.publish.AbstractPublishObject;
import com.kingdee.abi.imexport.model.publish.LongerSquarePublishObject;
import com.kingdee.abi.imexport.model.publish.dashboard.DsbPublishObject;
import com.kingdee.abi.imexport.model.publish.target.PublishToLapp;
import com.kingdee.abi.manage.imexport.model.vo.ExportPublishConflictVO;
import com.kingdee.abi.publish.dao.PubPermissionLabelDao;
import com.kingdee.abi.publish.dao.PublishInfoDao;
import com.kingdee.abi.publish.lapp.env.LappApiEnum;
import com.kingdee.abi.publish.lapp.model.ImportAnalysisModel;
import com.kingdee.abi.publish.lapp.model.PublishConflictModel;
import com.kingdee.abi.publish.lapp.model.PublishLappConfigVO;
import com.kingdee.abi.publish.lapp.model.ViewTypeEnum;
import com.kingdee.abi.publish.lapp.util.LappHelper;
import com.kingdee.abi.publish.model.PermTargetType;
import com.kingdee.abi.publish.model.PermissionInfo;
import com.kingdee.abi.publish.model.PermissionLabelTarget;
import com.kingdee.abi.publish.model.PermissionObject;
import com.kingdee.abi.publish.model.PermissionTypeEnum;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.target.lapp.AbstractLappService;
import com.kingdee.abi.publish.target.lapp.LappSyncDomain;
import com.kingdee.abi.publish.target.lapp.strategy.ILappStrategy;
import com.kingdee.abi.publish.thumbnail.ThumbnailHelper;
import com.kingdee.abi.schema.model.SchemaBO;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.IntegratedHelper;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;
import com.kingdee.abi.util.URLUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.mservice.abi.publish.lapp.domain.LappContextDomain;
import kd.bos.mservice.abi.publish.lapp.thirdapp.ThirdAppFactory;
import kd.bos.mservice.abi.publish.lapp.util.LappContextUtils;

public class LappTargetPublishImporter extends AbstractPublishImporter {
    /**
     * Path of the light-app entrance page; createLappAnalysisModel appends it to
     * LappContextUtils.getLappPathPrefix() before adding query parameters.
     */
    private static final String LAPP_ENTRANCE =  "/abi/lappEntrance.do";

    private PublishInfoDao publishInfoDao;

    private LappSyncDomain lappSyncDomain;

    private LappContextDomain lappContextDomain;
    
    private PubPermissionLabelDao permissionLabelDao;

    private ILappStrategy lappStrategy;

    private List<PublishLappConfigVO> publishLappConfigVOs;
    
    /**
     * Original publish ids, as read from each PublishPO, of the objects whose models were sent to
     * the save endpoint and whose response parsed to a non-null map; removeFailedPublish keeps
     * only objects whose id is in this set.
     */
    private Set<String> savedOriginPublishIds = new HashSet<>(16);

    /**
     * Maps the new publish id set on each ImportAnalysisModel back to the original PublishPO id,
     * so server responses keyed by new ids can be matched to the objects in the caller's lists.
     */
    private Map<String, String> publishMap = new HashMap<>(16);

    /**
     * Analysis ids returned by every saved group, merged so later groups do not lose earlier ones.
     */
    private Map<String, String> savedAnalysisIdMap = new HashMap<>(16);

    /**
     * Created lazily on first use with the executor inherited from the parent importer, then
     * reused for every later label lookup.
     */
    private PubPermissionLabelDao getPubPermissionLabelDao() {
        if(permissionLabelDao == null) {
            permissionLabelDao = new PubPermissionLabelDao(this.dbExecutor);
        }
        return permissionLabelDao;
    }

    private PublishInfoDao getPublishInfoDao() {
        if (publishInfoDao == null) {
            publishInfoDao = new PublishInfoDao(this.dbExecutor);
        }
        return publishInfoDao;
    }

    /**
     * Lazily built from the inherited user context, transaction and executor;
     * importLappAnalysisInfo reads the synced data center UUID from it for both server calls.
     */
    private LappSyncDomain getLappSyncDomain() {
        if (lappSyncDomain == null) {
            lappSyncDomain = new LappSyncDomain(userContext, tx, dbExecutor);
        }
        return lappSyncDomain;
    }

    /**
     * Lazily built from the same shared context plus the schedule engine; used only to resolve
     * visible users into light-app contexts.
     */
    private LappContextDomain getLappContextDomain() {
        if (lappContextDomain == null) {
            lappContextDomain = new LappContextDomain(userContext , dbExecutor, tx, scheduleEngine);
        }
        return lappContextDomain;
    }

    /**
     * Not cached: each call looks the strategy up again from the registrar and overwrites the
     * field, throwing at once when no implementation is registered.
     */
    private ILappStrategy getLappStrategyImpl() {
        lappStrategy = (ILappStrategy)CustomStrategyRegistrar.getStrategy(ILappStrategy.class);
        if (lappStrategy == null) {
            throw new RuntimeException("cannot found the implement of ILappStrategy.");
        }
        return lappStrategy;
    }


    /**
     * The strategy fills the empty list passed to it. The list is kept after the first call even
     * if it stays empty, so the strategy is consulted at most once per instance.
     */
    private List<PublishLappConfigVO> getPublishLappConfigVOs() {
        if(publishLappConfigVOs == null) {
            publishLappConfigVOs = new ArrayList<>();
            getLappStrategyImpl().getLappUserContext(publishLappConfigVOs, this.userContext,this.dbExecutor,this.tx,this.scheduleEngine);
        }
        return publishLappConfigVOs;
    }

    /**
     * Fills the caller's map keyed by String.valueOf(appType), skipping configs with a blank
     * light-app user id. When two configs share an app type, the later one replaces the earlier in
     * the map. Returns the first usable config as the default, or null when none qualifies.
     */
    private PublishLappConfigVO loadPublishLappConfigVOMap(Map<String, PublishLappConfigVO> publishLappConfigVOMap) {
        PublishLappConfigVO initPublishLappConfigVO = null;
        List<PublishLappConfigVO> publishLappConfigVOlist = getPublishLappConfigVOs();
        for (PublishLappConfigVO publishLappConfigVO : publishLappConfigVOlist) {
            if (StringUtils.isNotBlank(publishLappConfigVO.getLappUserId())) {
                publishLappConfigVOMap.put(String.valueOf(publishLappConfigVO.getAppType()), publishLappConfigVO);
                if (initPublishLappConfigVO == null) {
                    initPublishLappConfigVO = publishLappConfigVO;
                }
            }
        }
        return  initPublishLappConfigVO;
    }

    /**
     * Control runs through config loading, model building, grouping, one import per group, and
     * finally pruning of objects not saved. Both lists are changed in place, so the caller's lists
     * afterwards hold only objects that were saved.
     */
    public void doImport(String paramPathPrefix, ImportParamModel importParamModel, List<LongerSquarePublishObject> subjectPublishObjects, List<DsbPublishObject> dsbPublishObjects) throws IOException, SQLException, AbstractException {
        Map<String, PublishLappConfigVO> publishLappConfigVOMap = new HashMap<>();
        PublishLappConfigVO initPublishLappConfigVO = loadPublishLappConfigVOMap(publishLappConfigVOMap);
        // With no usable light-app user, nothing can be published, so both lists are emptied and
        // no model is built or sent.
        if (publishLappConfigVOMap.isEmpty()) {
            subjectPublishObjects.clear();
            dsbPublishObjects.clear();
            return;
        }

        // Models are built for every object before any server call. Building also fills publishMap
        // and uploads thumbnails, so this work happens even for models that are later skipped.
        List<ImportAnalysisModel> lappAnalysisInfos = createCreateLappAnalysisModelList(paramPathPrefix, importParamModel, subjectPublishObjects, dsbPublishObjects);
        //不同轻应用id可以发布到不同空间，进行分组
        Map<String, List<ImportAnalysisModel>> lappAnalysisInfoMap = new HashMap<>();
        // The map being non-empty guarantees a default config exists, so the first model met with
        // a blank app type always takes the default path. Groups collected before it are then
        // discarded.
        for (ImportAnalysisModel lappAnalysisInfo : lappAnalysisInfos) {
            //未指定应用类型时，全部按默认配置导入
            if (StringUtils.isBlank(lappAnalysisInfo.getAppType()) && initPublishLappConfigVO != null) {
                // One model without an app type makes the whole list go through the default
                // config, including models that do have an app type. Objects not saved are then
                // removed from the lists before returning.
                importLappAnalysisInfo(importParamModel, lappAnalysisInfos, initPublishLappConfigVO.getLappUserId(), initPublishLappConfigVO.getLappUserType());
                removeFailedPublish(subjectPublishObjects, dsbPublishObjects);
                return;
            }
            // Groups models by their app type string, which must match the String.valueOf keys
            // used in publishLappConfigVOMap.
            if (lappAnalysisInfoMap.get(lappAnalysisInfo.getAppType()) == null) {
                List<ImportAnalysisModel> tmp = new ArrayList<ImportAnalysisModel>();
                tmp.add(lappAnalysisInfo);
                lappAnalysisInfoMap.put(lappAnalysisInfo.getAppType(), tmp);
            } else {
                lappAnalysisInfoMap.get(lappAnalysisInfo.getAppType()).add(lappAnalysisInfo);
            }
        }

        for (Map.Entry<String, List<ImportAnalysisModel>> entry: lappAnalysisInfoMap.entrySet()) {
            String appType = entry.getKey();
            // Groups whose app type has no usable config are skipped. Their objects never reach
            // savedOriginPublishIds and are removed by the following call.
            PublishLappConfigVO publishLappConfigVO = publishLappConfigVOMap.get(appType);
            if (publishLappConfigVO != null) {
                importLappAnalysisInfo(importParamModel, entry.getValue(), publishLappConfigVO.getLappUserId(), publishLappConfigVO.getLappUserType());
            }
        }
        removeFailedPublish(subjectPublishObjects, dsbPublishObjects);
    }
    
    /**
     * Removal is by the original PublishPO id, which is why collectSavedPublishIds translates new
     * ids back through publishMap. Matches are collected first and removed afterwards, so neither
     * list is changed while it is being iterated.
     */
    private void removeFailedPublish(List<LongerSquarePublishObject> subjectPublishObjects, List<DsbPublishObject> dsbPublishObjects) {
        List<LongerSquarePublishObject> needRemovedLongerSquarePublishObjects = new ArrayList<>(10);
        for (LongerSquarePublishObject publishObject : subjectPublishObjects) {
            if (!savedOriginPublishIds.contains(publishObject.getPublishPO().getId())) {
                needRemovedLongerSquarePublishObjects.add(publishObject);
            }
        }
        subjectPublishObjects.removeAll(needRemovedLongerSquarePublishObjects);
        List<DsbPublishObject> needRemovedDsbPublishObjects = new ArrayList<>(10);
        for (DsbPublishObject dsbPublishObject : dsbPublishObjects) {
            if (!savedOriginPublishIds.contains(dsbPublishObject.getPublishPO().getId())) {
                needRemovedDsbPublishObjects.add(dsbPublishObject);
            }
        }
        dsbPublishObjects.removeAll(needRemovedDsbPublishObjects);
    }

    private void importLappAnalysisInfo(ImportParamModel importParamModel, List<ImportAnalysisModel> lappAnalysisInfos, String lappUserId, String lappUserType) throws AbstractException {
        // An empty list makes no server calls and leaves all shared state untouched.
        if (lappAnalysisInfos.size() > 0) {
            Map<String, String> checkDuplicateParamMap = new HashMap<>(16);
            checkDuplicateParamMap.put("lappUserId", lappUserId);
            checkDuplicateParamMap.put("lappUserType", lappUserType);
            // A space id equal to the current user id is not sent to the server; the spaceId
            // parameter is added only when the import targets some other space. The save call
            // below applies the same rule.
            if (!userContext.getUserId().equals(importParamModel.getSpaceId())) {
                checkDuplicateParamMap.put("spaceId", importParamModel.getSpaceId());
            }
            checkDuplicateParamMap.put("datacenterUUID", getLappSyncDomain().getSyncedDatacenterUUID());
            Map<String, String> checkDuplicateParams = new HashMap<>();
            checkDuplicateParams.put("model", JsonUtil.encodeToString(lappAnalysisInfos));
            // Sends the locally built models as JSON. The models handled below are the ones the
            // server returns, not the local list, so their order and content come from the
            // response.
            String checkResult = LappHelper.postByForm(LappApiEnum.QING_CHECK_ANALYSIS_NAME_LIST_DUPLICATE_URL, null, checkDuplicateParams, checkDuplicateParamMap);

            List<ImportAnalysisModel> importAnalysisModelList = new ArrayList<>(10);
            //过滤掉不用导入的, 比如：不同来源的相同名字，相同名字不覆盖
            List<ImportAnalysisModel> needSavelappAnalysisInfos = new ArrayList<>(10);
            try {
                // Any failure while decoding or walking the response, including an exception from
                // a DAO lookup, lands in the catch below. Models already added to
                // needSavelappAnalysisInfos are still saved, and the rest are dropped silently.
                PublishConflictModel successResult = JsonUtil.decodeFromString(checkResult, PublishConflictModel.class);
                importAnalysisModelList = successResult.getData();
                for (int i = 0; i < importAnalysisModelList.size(); i++) {
                    ImportAnalysisModel importAnalysisModel = importAnalysisModelList.get(i);
                    // A duplicate is saved only when the existing publish is found, has the same
                    // tag id (same source) and the model asks to overwrite. For example, same tag
                    // with overwrite "0" goes to the conflict list, while same tag with overwrite
                    // "1" is saved. Every duplicate is flagged in the duplicate map whatever the
                    // outcome.
                    if ("1".equals(importAnalysisModel.getDuplicate())) {

                        importParamModel.getDuplicateMap().put(importAnalysisModel.getPublishId(), true);
                        String oldPublishId = importAnalysisModel.getNeedOverwritePublishId();
                        // Records which existing publish the new publish id would replace, keyed
                        // by the new id.
                        if (oldPublishId != null) {
                            importParamModel.getNeedOverwritePublishId().put(importAnalysisModel.getPublishId(), oldPublishId);
                        }

                        String tagId = importAnalysisModel.getTagId();
                        // A duplicate whose existing publish id is null or not found in the
                        // publish table is reported as a conflict in the else branch below.
                        PublishPO oldPublishPO = getPublishInfoDao().getPublishInfoByInfoId(oldPublishId);
                        if (oldPublishPO != null) {
                            Boolean sameSource = oldPublishPO.getTagId().equals(tagId);
                            if (! sameSource) {
                                // 是否重名，根据来源以及是否覆盖共同判定
                                addToConflictPublishList(importAnalysisModel, importParamModel);
                            } else if (! "1".equals(importAnalysisModel.getOverwrite())) {
                                addToConflictPublishList(importAnalysisModel, importParamModel);
                            } else {
                                needSavelappAnalysisInfos.add(importAnalysisModel);
                            }
                        } else {
                            addToConflictPublishList(importAnalysisModel, importParamModel);
                        }
                    } else {
                        // Names the server did not mark as duplicate are saved unchanged.
                        needSavelappAnalysisInfos.add(importAnalysisModel);
                    }
                }

            } catch (Exception e) {
                // The error is only logged, so a bad check response leads to fewer saved objects
                // rather than a failed import.
                LogUtil.error("import lapp error", e);
            }

            //未失败且未非重复对象轻应用进行保存
            if (needSavelappAnalysisInfos.size() > 0) {
                // Same parameters as the duplicate check: user id, user type, data center UUID,
                // and the space id only for a space other than the user's own.
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("lappUserId", lappUserId);
                paramMap.put("lappUserType", lappUserType);
                paramMap.put("datacenterUUID", getLappSyncDomain().getSyncedDatacenterUUID());
                if (!userContext.getUserId().equals(importParamModel.getSpaceId())) {
                    paramMap.put("spaceId", importParamModel.getSpaceId());
                }

                Map<String, String> saveAnalysisParams = new HashMap<>();
                saveAnalysisParams.put("model", JsonUtil.encodeToString(needSavelappAnalysisInfos));
                String analysisIds = LappHelper.postByForm(LappApiEnum.QING_SCHEDULE_PUSH_SAVE_ANALYSIS_LIST_URL, null, saveAnalysisParams, paramMap);
                try {
                    // Response is expected as a map whose "data" entry maps ids to analysis ids.
                    // Entries are merged into savedAnalysisIdMap so earlier groups are kept, and
                    // the whole merged map is handed to importParamModel each time.
                    Map<String, Map<String, String>> analysisIdMap = JsonUtil.decodeFromString(analysisIds, Map.class);
                    if (analysisIdMap != null) {
                        if (analysisIdMap.get("data") != null) {
                            savedAnalysisIdMap.putAll(analysisIdMap.get("data"));
                        }
                        importParamModel.setAnalysisIdMap(savedAnalysisIdMap);
                        // Runs whenever the response parses to a non-null map, even one without
                        // "data", so those objects count as saved. A parse failure skips it, and
                        // those objects are then removed by removeFailedPublish.
                        collectSavedPublishIds(needSavelappAnalysisInfos);
                    }
                } catch (Exception e) {
                    LogUtil.error("parse analysisIdMap error", e);
                }
            }
        }
    }

    private void collectSavedPublishIds(List<ImportAnalysisModel> lappAnalysisInfos) {
        for (ImportAnalysisModel importAnalysisModel : lappAnalysisInfos) {
            // An id missing from publishMap adds null to the set; such entries never match a real
            // PublishPO id.
            savedOriginPublishIds.add(publishMap.get(importAnalysisModel.getPublishId()));
        }
    }

    private void addToConflictPublishList(ImportAnalysisModel importAnalysisModel, ImportParamModel importParamModel) {
        ExportPublishConflictVO exportPublishConflictVO = new ExportPublishConflictVO();
        // Conflict path is the localized light-app label, " : ", the model's full path string, "/"
        // and the name, e.g. label " : Sales/Monthly" for path "Sales" and name "Monthly".
        String publishPath = Messages.getMLS(userContext, "lightapp", "移动轻应用", Messages.ProjectName.MSERVICE_ABI) + " : " + importAnalysisModel.getFullPathNameStr() + "/" + importAnalysisModel.getName();
        exportPublishConflictVO.setPublishPath(publishPath);
        exportPublishConflictVO.setThemeName(importAnalysisModel.getThemeName());
        exportPublishConflictVO.setThemeType(importAnalysisModel.getThemeType());
        importParamModel.getConfilctPublishList().add(exportPublishConflictVO);
    }

    /**
     * Subject objects are converted first and dashboard objects after, so the list order follows
     * the two input lists.
     */
    private List<ImportAnalysisModel> createCreateLappAnalysisModelList(String paramPathPrefix, ImportParamModel importParamModel,
                                                                        List<LongerSquarePublishObject> subjectPublishObjects,
                                                                        List<DsbPublishObject> dsbPublishObjects) throws AbstractIntegratedException, IOException, SQLException {
        List<ImportAnalysisModel> lappAnalysisInfoList = new ArrayList<>(10);
        for (LongerSquarePublishObject subjectPublishObject : subjectPublishObjects) {
            boolean isOverwrite = subjectPublishObject.getPublishPO().isOverwrite();
            // Only the first schema object of a subject decides its view type.
            SchemaObject schemaObject = (SchemaObject)subjectPublishObject.getSchemaObjs().get(0);
            SchemaBO schemaBO = schemaObject.getSchemaInfo().getSchemaBO();
            String viewType = null;
            String sView = null;
            // Source 1 gives the square view plus a view parameter "10" for the entrance URL,
            // source 0 gives the longer view, and any other source falls back to the dashboard
            // view with no view parameter.
            if (schemaBO.getSource() == 1) {
                viewType = ViewTypeEnum.SQUARE.toPersistance();
                sView = "10";
            } else if (schemaBO.getSource() == 0) {
                viewType = ViewTypeEnum.LONGER.toPersistance();
            } else {
                viewType = ViewTypeEnum.DASHBOARD.toPersistance();
            }
            ImportAnalysisModel lappAnalysisInfo = createLappAnalysisModel(paramPathPrefix, importParamModel, subjectPublishObject, viewType, sView, isOverwrite);
            lappAnalysisInfoList.add(lappAnalysisInfo);
        }

        // Dashboard objects always use the dashboard view type and never add a view parameter to
        // the URL.
        for (DsbPublishObject dsbPublishObject : dsbPublishObjects) {
            boolean isOverwrite = dsbPublishObject.getPublishPO().isOverwrite();
            String viewType = ViewTypeEnum.DASHBOARD.toPersistance();
            ImportAnalysisModel lappAnalysisInfo = createLappAnalysisModel(paramPathPrefix, importParamModel, dsbPublishObject, viewType, null, isOverwrite);
            lappAnalysisInfoList.add(lappAnalysisInfo);
        }
        return lappAnalysisInfoList;
    }

    /**
     * Builds one server model from a publish object and its light-app target settings. The visible
     * users are resolved into light-app contexts, and users that fail are written back onto the
     * PublishPO. Also records the new-to-original publish id pair in publishMap, which the save
     * step depends on.
     */
    private ImportAnalysisModel createLappAnalysisModel(String paramPathPrefix, ImportParamModel importParamModel, AbstractPublishObject publishObject, String viewType, String sView, boolean isOverwrite) throws IOException, AbstractIntegratedException, SQLException {
        Map<String, String> tempFile = importParamModel.getTempFile();
        PublishToLapp publishToLapp = (PublishToLapp)publishObject.getPublishTarget();
        PublishPO publishPo = publishObject.getPublishPO();
        //缩略图的处理，轻应用中以轻应用缩略图为准
        String thumbnailFileName = null;
        // The target names its thumbnail through a key into the import's temp-file map. When no
        // file is mapped, largeThumb stays null and nothing is uploaded.
        String tempThumbnailFile = tempFile.get(publishToLapp.getTempThumbnailFile());
        if (tempThumbnailFile != null) {
            IFileVisitor fileVisitor = FileFactory.newFileVisitor(TempFileType.UPLOAD, tempThumbnailFile);
            thumbnailFileName = ThumbnailHelper.upload(fileVisitor.getInputStream());
        }
        //可见用户

        List<PermissionObject> permissionObjs = publishObject.getPermissionObjs();
        List<String> userIds = new ArrayList<String>();
        List<Map<String, String>> authorizedUsers = new ArrayList<>();
        // Each permission becomes user ids. Roles and users count only when their name resolves,
        // and roles are expanded to their members. Permission labels are looked up by viewer name
        // within the publish's space, and their targets are expanded the same way. The list is not
        // deduplicated, and any other permission type is ignored.
        if (permissionObjs != null) {
            userContext.getUserId();
            for (int i = 0; i < permissionObjs.size(); i++) {
                PermissionObject permissionObject = permissionObjs.get(i);
                PermissionInfo permissionInfo = permissionObject.getPermissionInfo();
                int permissionType = permissionInfo.getType();
                String viewId = permissionInfo.getViewerId();
                if (permissionType == PermissionTypeEnum.role.getType()) {
                    String roleName = IntegratedHelper.getRoleName(viewId);
                    if (roleName != null) {
                        userIds.addAll(IntegratedHelper.getUserIdsByRoleId(viewId));
                    }
                } else if (permissionType == PermissionTypeEnum.user.getType()) {
                    String userName = IntegratedHelper.getUserName(viewId);
                    if (userName != null) {
                        userIds.add(viewId);
                    }
                } else if (permissionType == PermissionTypeEnum.perm_label.getType()) {
                    //可见范围为权限标签
                    String permLabelId = getPubPermissionLabelDao().loadPermLabelIdByName(permissionObject.getViewerName(), publishPo.getSpaceId());
                    // A label name not found in the space adds no users.
                    if (permLabelId != null) {
                        List<PermissionLabelTarget> labelTargets = getPubPermissionLabelDao().loadTargetsByLabelId(permLabelId);
                        if (CollectionUtils.isNotEmpty(labelTargets)) {
                            for (int j = 0; j < labelTargets.size(); j++) {
                                PermissionLabelTarget labelTarget = labelTargets.get(j);
                                String targetId = labelTarget.getTargetId();
                                int targetType = labelTarget.getTargetType();
                                if (targetType == PermTargetType.USER.getValue()) {
                                    userIds.add(targetId);
                                } else if (targetType == PermTargetType.ROLE.getValue()) {
                                    userIds.addAll(IntegratedHelper.getUserIdsByRoleId(targetId));
                                }
                            }
                        }
                    }
                }
            }
        }
        // Resolution is done for the target's app type. Users that cannot be resolved are recorded
        // on the PublishPO instead of failing the import.
        AbstractLappService.LappContextResult lappContextResult = getLappContextDomain().getLappContextsByIds(userIds, publishToLapp.getAppType(), false);
        publishPo.setFailedUserIds(lappContextResult.getFailedUserIds());
        authorizedUsers =  lappContextResult.getAuthorizedUsers();

        // Uses the id assigned to this publish earlier in the import; it becomes the model's
        // publish id, which the server echoes back in both responses.
        String newPublishId = importParamModel.getNewPublishIdMap().get(publishPo.getId());
        ImportAnalysisModel lappAnalysisInfo = new ImportAnalysisModel();
        lappAnalysisInfo.setAuthorizedUsers(authorizedUsers);
        lappAnalysisInfo.setDescription(publishToLapp.getDesc());

        lappAnalysisInfo.setLayoutType(publishToLapp.getLayout_type());

        lappAnalysisInfo.setLandscape(publishToLapp.getLandscape());

        lappAnalysisInfo.setBottomAnnotation(publishToLapp.getBottomAnnotation());

        lappAnalysisInfo.setDisplayStyle(publishToLapp.getDisplayStyle());

        lappAnalysisInfo.setAppType(publishToLapp.getAppType());

        lappAnalysisInfo.setName(publishPo.getName());
        lappAnalysisInfo.setParentId(LappHelper.getLappAnalysisParentId());

        // The scene comes from ThirdAppFactory's product type through getScene.
        lappAnalysisInfo.setScene(this.getScene());
        lappAnalysisInfo.setLargeThumb(thumbnailFileName);
        lappAnalysisInfo.setViewType(viewType);

        lappAnalysisInfo.setCreatorName(RequestContext.get().getUserName());
        // The server compares overwrite as the string "1" or "0", as the duplicate check above
        // does when reading it back.
        if (isOverwrite) {
            lappAnalysisInfo.setOverwrite("1");
        } else {
            lappAnalysisInfo.setOverwrite("0");
        }
        lappAnalysisInfo.setDirectoryName(publishToLapp.getPath());
        lappAnalysisInfo.setFullPathName(publishToLapp.getFullPathName());

        lappAnalysisInfo.setPublishId(newPublishId);
        lappAnalysisInfo.setThemeName(publishToLapp.getThemeName());
        lappAnalysisInfo.setThemeType(publishToLapp.getThemeType());
        lappAnalysisInfo.setTagId(publishPo.getTagId());

        // Entrance URL parameters are added in a fixed order: tag, accountId, the optional view,
        // and then any extra parameters the registered strategy appends.
        String lappEntranceUrl = LappContextUtils.getLappPathPrefix() + LAPP_ENTRANCE;
        String url = URLUtil.appendParamToUrl(lappEntranceUrl, "tag", publishPo.getTagId());
        url = URLUtil.appendParamToUrl(url, "accountId", userContext.getAccountId());
        if (sView != null) {
            url = URLUtil.appendParamToUrl(url, "view", sView);
        }
        url = getLappStrategyImpl().addExtraParamsToUrl(url);
        lappAnalysisInfo.setUrl(url);
        //保存的原始publishId和新的publishId
        publishMap.put(lappAnalysisInfo.getPublishId(), publishPo.getId());
        return lappAnalysisInfo;
    }

    /**
     * Reports the product type from ThirdAppFactory as the scene for every model this importer
     * builds.
     */
    public String getScene() {
        return ThirdAppFactory.getProductType();
    }
}
