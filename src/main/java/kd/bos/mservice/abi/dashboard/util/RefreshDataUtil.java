/*
 * Runs a synchronous data-extract task for one dashboard reference and returns its progress model,
 * either at design time or at runtime for a published dashboard. Both entry points decode the
 * "ref" JSON parameter into a ReferenceMap and reject reference types RefHandlerFactory does not
 * support. They check the current user's access when the reference has a refToId, then fill a
 * DsbRefPrepareDataContext and run DataExtractTask.call() on the calling thread. The shared rule
 * lives in checkPermission, which throws PublishNoPermissionException to deny and returns normally
 * to allow.
 */
package kd.bos.mservice.abi.dashboard.util;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.ref.model.RefTypeEnum;
import com.kingdee.abi.dashboard.exception.DashboardException;
import com.kingdee.abi.dashboard.exception.UnsupportedDsbRefSourceException;
import com.kingdee.abi.dashboard.model.ReferenceMap;
import com.kingdee.abi.dashboard.reference.impl.RefHandlerFactory;
import com.kingdee.abi.preparedata.cache.ProgressModel;
import com.kingdee.abi.preparedata.handler.dsbref.DsbRefPrepareDataContext;
import com.kingdee.abi.preparedata.task.DataExtractTask;
import com.kingdee.abi.preparedata.task.FromType;
import com.kingdee.abi.publish.dao.PubPermissionLabelDao;
import com.kingdee.abi.publish.dao.PublishInfoDao;
import com.kingdee.abi.publish.dao.PublishPermissionDao;
import com.kingdee.abi.publish.domain.CommonPublishDomain;
import com.kingdee.abi.publish.exception.PublishNoPermissionException;
import com.kingdee.abi.publish.model.PermissionInfo;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.model.SceneType;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.IntegratedHelper;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.StringUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class RefreshDataUtil {

    /**
     * Package-private and empty: all members are static, so there is no instance state.
     */
    RefreshDataUtil(){
    }

    /**
     * A fresh domain per call; nothing is cached between permission checks.
     */
    private static CommonPublishDomain getCommonPublishDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor){
        return new CommonPublishDomain(userContext, tx,  dbExecutor);
    }

    public static ProgressModel refreshDesignTimeData(Map<String, String> params, UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, boolean isPublished) throws AbstractException {
        /*****************参数解析******************/
        String jsonRef = params.get("ref");
        // Only the exact string "true" enables this; a missing or different value gives false. It
        // becomes the context's first-from-cache flag.
        boolean loafingMode = "true".equals(params.get("loafingMode"));

        ReferenceMap referenceMap = JsonUtil.decodeFromString(jsonRef, ReferenceMap.class);
        String refType = referenceMap.getRefType();
        String refToId = referenceMap.getRefToId();

        // Enum.valueOf throws IllegalArgumentException for a name that is not a constant, and
        // NullPointerException for a null refType, before the support check runs.
        RefTypeEnum refTypeEnum = RefTypeEnum.valueOf(refType);
        if(!RefHandlerFactory.isSupport(refTypeEnum)) {
            throw new UnsupportedDsbRefSourceException();
        }

        String dashboardUniqueId = params.get("dashboardUniqueId");
        String tag = params.get("tag");
        // Without a caller-supplied tag, each call gets its own random UUID tag.
        if (tag == null) {
            tag = UUID.randomUUID().toString();
        }

        // A reference without a refToId skips the permission check entirely; at design time the
        // referenced publish itself is the one checked.
        if(refToId != null){
            checkDesignTimeDsbPermission(refToId,  userContext, tx, dbExecutor);
        }

        /******************构造数据缓存上下文****************/
        DsbRefPrepareDataContext dsbRefPrepareDataContext = new DsbRefPrepareDataContext();
        dsbRefPrepareDataContext.setUserContext(userContext);
        dsbRefPrepareDataContext.setDBExecutor(dbExecutor);
        dsbRefPrepareDataContext.setTx(tx);

        dsbRefPrepareDataContext.setTag(tag);
        dsbRefPrepareDataContext.setFromType(FromType.dsbRef);
        // Design-time extraction never deals with progress and never starts by schedule; only
        // loafingMode varies the cache behaviour.
        dsbRefPrepareDataContext.setDealProgresss(false);
        dsbRefPrepareDataContext.setStartBySchedule(false);
        dsbRefPrepareDataContext.setFirstFromCache(loafingMode);

        dsbRefPrepareDataContext.setPublished(isPublished);
        dsbRefPrepareDataContext.setDashboardUniqueId(dashboardUniqueId);

        dsbRefPrepareDataContext.setReferenceMap(referenceMap);

        DataExtractTask task = new DataExtractTask(dsbRefPrepareDataContext);
        // call() runs on this thread, so the method returns only after extraction ends, with the
        // task's ProgressModel.
        return task.call();
    }

    public static ProgressModel refreshRuntimeData(Map<String, String> params, UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor) throws AbstractException {
        /*****************参数解析******************/
        String jsonRef = params.get("ref");
        ReferenceMap referenceMap = JsonUtil.decodeFromString(jsonRef, ReferenceMap.class);
        String refType = referenceMap.getRefType();
        String refToId = referenceMap.getRefToId();

        RefTypeEnum refTypeEnum = RefTypeEnum.valueOf(refType);
        if(!RefHandlerFactory.isSupport(refTypeEnum)) {
            throw new UnsupportedDsbRefSourceException();
        }

        String dashboardUniqueId = params.get("dashboardUniqueId");
        boolean dealProgresss = "true".equals(params.get("dealProgresss"));
        boolean isFirstFromCache = "true".equals(params.get("isFirstFromCache"));
        String tag = params.get("tag");
        if (tag == null) {
            tag = UUID.randomUUID().toString();
        }

        // refToId only decides whether the check runs; the publish actually checked is
        // dashboardUniqueId, passed as the publish id.
        if(refToId != null){
            checkPublishDsbPermission(dashboardUniqueId, refToId, userContext, tx, dbExecutor);
        }

        /******************构造数据缓存上下文****************/
        DsbRefPrepareDataContext dsbRefPrepareDataContext = new DsbRefPrepareDataContext();
        dsbRefPrepareDataContext.setUserContext(userContext);
        dsbRefPrepareDataContext.setDBExecutor(dbExecutor);
        dsbRefPrepareDataContext.setTx(tx);

        dsbRefPrepareDataContext.setTag(tag);
        dsbRefPrepareDataContext.setFromType(FromType.dsbRef);
        dsbRefPrepareDataContext.setDealProgresss(dealProgresss);
        dsbRefPrepareDataContext.setStartBySchedule(false);
        dsbRefPrepareDataContext.setFirstFromCache(isFirstFromCache);
        String timeStamp = params.get("timeStamp");
        // A blank or missing timeStamp leaves the context's default in place; a non-numeric value
        // makes Long.parseLong throw NumberFormatException, e.g. "123" parses but "12a" throws.
        if(StringUtils.isNotBlank(timeStamp)){
            dsbRefPrepareDataContext.setTimeStamp(Long.parseLong(timeStamp));
        }
        // Runtime data always counts as published, unlike design time, where the caller's
        // isPublished decides.
        dsbRefPrepareDataContext.setPublished(true);
        dsbRefPrepareDataContext.setDashboardUniqueId(dashboardUniqueId);

        dsbRefPrepareDataContext.setReferenceMap(referenceMap);

        DataExtractTask task = new DataExtractTask(dsbRefPrepareDataContext);
        return task.call();
    }

    private static void checkDesignTimeDsbPermission(String refToId, UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor) throws AbstractException {
        // 设计时权限校验
        String userId = userContext.getUserId();
        // SQLException from the lookup is wrapped in DashboardException so callers see only
        // AbstractException types; checkPublishDsbPermission wraps it the same way.
        try {
            checkPermission(userId, refToId, userContext, tx, dbExecutor);
        } catch (SQLException e) {
            throw new DashboardException(e);
        }
    }

    private static void checkPublishDsbPermission(String publishId, String refToId, UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor) throws AbstractException {
        String userId = userContext.getUserId();
        try {
            checkPermission(userId, publishId, userContext, tx, dbExecutor);
        } catch (SQLException e) {
            throw new DashboardException(e);
        }
    }

    /**
     * Allows, in this order: no publish record found for refToId, an admin-role user viewing a
     * preset publish, or ownerId equal to the publish's space id. Otherwise the publish's
     * permission rows decide, and a denial throws PublishNoPermissionException carrying the
     * creator's user name.
     */
    public static void checkPermission(String ownerId, String refToId, UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor) throws SQLException, AbstractIntegratedException, PublishNoPermissionException {
        PublishPO refPublishInfo = getCommonPublishDomain(userContext, tx, dbExecutor).loadPublishInfo(refToId);
        if (refPublishInfo == null) {
            return;
        }
        if(IntegratedHelper.isCurrentUserInQingAdminRole() && refPublishInfo.isPreset())
            return;
        boolean flag = false;
        if(!ownerId.equals(refPublishInfo.getSpaceId())) {
            PublishPermissionDao publishPermissionDao = new PublishPermissionDao(dbExecutor);
            List<PermissionInfo> permissionInfos = publishPermissionDao.loadPublishPermissionInfo(refPublishInfo.getId());
            PubPermissionLabelDao permissionLabelDao = new PubPermissionLabelDao(dbExecutor);
            PublishInfoDao publishInfoDao = new PublishInfoDao(dbExecutor);
            SceneType sceneType = publishInfoDao.loadPublishSceneType(refPublishInfo.getId());
            Set<String> userRoles = IntegratedHelper.getUserRoleIds(ownerId);
            // With no permission rows, the answer is only whether isLappPush(refToId) holds.
            if (CollectionUtils.isEmpty(permissionInfos)) {
                flag = publishPermissionDao.isLappPush(refToId);
            }
            // The first row that matches stops the loop and fixes the result, even when that
            // result is false. Type 2 grants everyone; type 0 naming ownerId grants only if the
            // creator is a normal user; type 4 asks the label check and moves on when it fails.
            // For rows [type 0 for ownerId with a non-normal creator, type 2], the loop stops at
            // the first row and access is denied.
            for (PermissionInfo permissionInfo : permissionInfos) {
                if (permissionInfo.getType() == 2) {
                    flag = true;
                    break;
                } else if (permissionInfo.getType() == 0 && permissionInfo.getViewerId().equals(ownerId)) {
                    flag = IntegratedHelper.isNormalUser(refPublishInfo.getCreatorId());
                    break;
                } else if (permissionInfo.getType() == 3 && (refPublishInfo.getCreatorId() != null && !"-1".equals(refPublishInfo.getCreatorId())) || (permissionInfo.getType() == 1 && userRoles.contains(permissionInfo.getViewerId()))) {
                    flag = true;
                    break;
                } else if (permissionInfo.getType() == 4) {
                    flag = permissionLabelDao.checkPermission(sceneType, ownerId, userRoles, permissionInfo.getViewerId());
                    if (flag) {
                        break;
                    }
                }
            }
        }else{
            flag = true;
        }

        if (!flag) {
            String userName = IntegratedHelper.getUserName(refPublishInfo.getCreatorId());
            throw new PublishNoPermissionException(userName);
        }
    }

}
