/*
 * Looks up the user contexts in the third-party apps ("lapp" contexts), either for the current
 * request user or for a batch of company user ids. The app type comes from an explicit argument,
 * from the first configured app, or from a fixed fallback of YZJ_OPENID. ThirdAppFactory returns a
 * context object for each user type, and whether that type is active is decided by its enable
 * call. The DAO, the LappDomain and a helper are built lazily from the constructor's collaborators
 * and cached in fields. The helper loads the third-party config once and hands it to every app
 * context. The batch methods split the returned contexts into users that have an app user id and
 * failed users, and they look up display names for the failures.
 */
package kd.bos.mservice.abi.publish.lapp.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.exception.IntegratedRuntimeException;
import com.kingdee.abi.publish.lapp.model.LappUserContext;
import com.kingdee.abi.publish.lapp.model.LappUserContext.AppType;
import com.kingdee.abi.publish.lapp.model.LappUserContext.UserType;
import com.kingdee.abi.publish.lapp.model.PermissionLappContext;
import com.kingdee.abi.publish.lapp.model.PublishLappConfig;
import com.kingdee.abi.publish.lapp.model.PublishLappConfigVO;
import com.kingdee.abi.publish.lapp.model.ThirdPartyConfig;
import com.kingdee.abi.publish.lapp.util.ILappContextHelper;
import com.kingdee.abi.publish.lapp.util.LappHelper;
import com.kingdee.abi.publish.target.lapp.AbstractLappService.LappContextResult;
import com.kingdee.abi.publish.target.lapp.LappDomain;
import com.kingdee.abi.publish.target.lapp.dao.LappDao;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.util.IntegratedHelper;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.mservice.abi.publish.lapp.model.LappUser;
import kd.bos.mservice.abi.publish.lapp.thirdapp.AbstractThirdAppContext;
import kd.bos.mservice.abi.publish.lapp.thirdapp.ThirdAppFactory;

/**
 * 微应用上下文领域对象<br>
 * LappContextDomain class .
 * <p>
 *
 */
public class LappContextDomain {
    
    /**
     * Passed on to a lazily built LappDomain, and its user id is the one used by
     * getLappContextToken.
     */
    private UserContext userContext;
    
    private IDBExecutor dbExecutor;
    
    private ITransactionManagement tx;
    
    private IScheduleEngine scheduleEngine;
    
    private LappDao lappDao;
    
    private ILappContextHelper lappContextHelper;
    
    /**
     * Filled on the first successful helper call; it stays null after a failed load, so the next
     * call queries again.
     */
    private ThirdPartyConfig thirdPartyConfig;
    
    /**
     * May be supplied through setLappDomain; otherwise getLappDomain builds it on first use.
     */
    private LappDomain lappDomain;
    
    /**
     * Only stores the collaborators; no database access happens until a method needs the DAO or
     * the domain.
     */
    public LappContextDomain(UserContext userContext, IDBExecutor dbExecutor, ITransactionManagement tx,
            IScheduleEngine scheduleEngine) {
        this.userContext = userContext;
        this.dbExecutor = dbExecutor;
        this.tx = tx;
        this.scheduleEngine = scheduleEngine;
    }
    
    /**
     * Takes effect only if called before getType or loadPublishLappConfigVOs first build their own
     * instance, since getLappDomain creates one only while the field is null.
     */
    public void setLappDomain(LappDomain lappDomain) {
        this.lappDomain = lappDomain;
    }
    
    private LappDomain getLappDomain() {
        if (lappDomain == null) {
            lappDomain = new LappDomain(userContext, tx, dbExecutor, scheduleEngine);
        }
        return lappDomain;
    }
    
    private LappDao getLappDao() {
        if (lappDao == null) {
            lappDao = new LappDao(dbExecutor);
        }
        return lappDao;
    }
    
    private ILappContextHelper getLappContextHelper() {
        if (lappContextHelper == null) {
            // One anonymous helper is shared by every app context this object calls, so they all
            // read the same cached third-party config.
            lappContextHelper = new ILappContextHelper() {
                @Override
                public ThirdPartyConfig getThirdPartyConfig() {
                    if (thirdPartyConfig == null) {
                        try {
                            thirdPartyConfig = getLappDao().getThirdPartyConfig();
                        }
                        catch (AbstractIntegratedException e) {
                            // Both exception types are logged and swallowed, so the caller gets
                            // null and the field remains null for a later retry.
                            LogUtil.error("获取第三方应用配置信息异常", e);
                        }
                        catch (SQLException e) {
                            LogUtil.error("获取第三方应用配置信息异常", e);
                        }
                    }
                    return thirdPartyConfig;
                }
            };
        }
        return lappContextHelper;
    }
    
    /**
     * 
     * 获取当前用户微应用上下文信息<br>
     * 方法说明：<br>
     * getLappContext method .
     * <p>
     *@return
     */
    public LappUserContext getLappContext() {
        // The user id comes from the request context, not from the userContext field.
        String currentUserId = RequestContext.get().getUserId();
        // getType reloads the configured app list on each call, so this picks whichever app is
        // currently first.
        UserType userType = getType();
        AbstractThirdAppContext lappContext = ThirdAppFactory.getInstanceByUserType(userType);
        return lappContext.getLappContext(currentUserId, getLappContextHelper());
    }
    
    /**
     * 
     * 获取当前用户微应用上下文信息<br>
     * 方法说明：<br>
     * getLappContext method .
     * <p>
     * @param appTypeStr 多个类型时传入空字符串""
     * @param publishLappConfigVOs
     * @return
     */
    public LappUserContext getLappContext(String appTypeStr, List<PublishLappConfigVO> publishLappConfigVOs) {
        String currentUserId = RequestContext.get().getUserId();
        UserType userType = null;
        // An empty type string switches to fill mode: the caller's list receives one VO per
        // configured app, and the first app's context (or the YZJ_OPENID fallback) is returned.
        if (StringUtils.isEmpty(appTypeStr)) {
            return loadPublishLappConfigVOs(publishLappConfigVOs, currentUserId);
        }
        else {
            // Enum valueOf throws IllegalArgumentException when the string is not an exact AppType
            // constant name.
            userType = AppType.valueOf(appTypeStr).toPersistance();
        }
        AbstractThirdAppContext lappContext = ThirdAppFactory.getInstanceByUserType(userType);
        return lappContext.getLappContext(currentUserId, getLappContextHelper());
    }
    
    /**
     * 
     * 根据公司用户Id，批量查询第三方应用用户信息<br>
     * 方法说明：<br>
     * getLappContexts method .
     * <p>
     * @param userIds
     * @param appType 应用类型，为空则取第一个应用类型
     * @param loadAllContexts 是否加载全部上下文信息，是方法忽略appType
     * @return
     */
    public List<LappUserContext> getLappContexts(List<String> userIds, String appType, boolean loadAllContexts) {
        UserType userType = null;
        // With loadAllContexts set, appType is ignored, and getLappContext("") is called only to
        // fill the VO list; its returned context is discarded. The results of each configured app
        // are appended in config order, so one user can appear once per app.
        if (loadAllContexts) {
            List<PublishLappConfigVO> publishLappConfigVOs = new ArrayList<PublishLappConfigVO>(4);
            getLappContext("", publishLappConfigVOs);
            List<LappUserContext> lappAllContexts = new ArrayList<LappUserContext>(8);
            for (PublishLappConfigVO publishLappConfigVO : publishLappConfigVOs) {
                userType = publishLappConfigVO.getAppType().toPersistance();
                AbstractThirdAppContext thirdLappContext = ThirdAppFactory.getInstanceByUserType(userType);
                lappAllContexts.addAll(thirdLappContext.getLappContexts(userIds, getLappContextHelper()));
            }
            return lappAllContexts;
        }
        
        // A blank appType falls back to the first configured app, or to YZJ_OPENID when none is
        // configured.
        if (StringUtils.isNotBlank(appType)) {
            userType = AppType.valueOf(appType).toPersistance();
        }
        else {
            userType = getType();
        }
        
        AbstractThirdAppContext thirdLappContext = ThirdAppFactory.getInstanceByUserType(userType);
        return thirdLappContext.getLappContexts(userIds, getLappContextHelper());
    }
    
    /**
     * Turns batch contexts into lappUserId/lappUserType/userId maps for users who have an app
     * account and records the rest as failures; success is set false only when at least one user
     * fails, otherwise the result keeps its default.
     */
    public LappContextResult getLappContextsByIds(List<String> userIds, String appType, boolean loadAllContexts) {
        List<String> failedUserIds = new ArrayList<String>();
        LappContextResult result = new LappContextResult();
        List<Map<String, String>> authorizedUsers = new ArrayList<Map<String, String>>();
        int count = 0;
        // With null or empty userIds no lookup runs, and the result carries an empty
        // authorizedUsers list.
        if (userIds != null && userIds.size() > 0) {
            List<LappUserContext> lappUserContexts = getLappContexts(userIds, appType, loadAllContexts);
            LappUserContext lappUserContext = null;
            for (int i = 0; i < lappUserContexts.size(); i++) {
                lappUserContext = lappUserContexts.get(i);
                // A context with an empty app user id means the company user has no account in
                // that app; its company user id goes to the failure list.
                if (StringUtils.isEmpty(lappUserContext.getLappUserId())) {
                    failedUserIds.add(lappUserContext.getUserId());
                    count++;
                }
                else {
                    Map<String, String> user = new HashMap<String, String>();
                    user.put("lappUserId", lappUserContext.getLappUserId());
                    user.put("lappUserType", lappUserContext.getLappUserType());
                    user.put("userId", lappUserContext.getUserId());
                    authorizedUsers.add(user);
                }
            }
        }
        // count rises together with failedUserIds, so this is true exactly when some user failed.
        if (count > 0) {
            result.setSuccess(false);
        }
        if (failedUserIds.size() > 0) {
            // Ids are set only after the names lookup succeeds; if getUserNames throws, neither
            // the names nor the ids reach the result, though success is already false.
            try {
                List<String> failedUserNames = IntegratedHelper.getUserNames(failedUserIds);
                result.setFailedUserNames(failedUserNames);
                result.setFailedUserIds(failedUserIds);
            }
            catch (IntegratedRuntimeException e) {
                LogUtil.error(e.getMessage(), e);
            }
        }
        result.setAuthorizedUsers(authorizedUsers);
        return result;
    }
    
    /**
     * 批量查询第三方应用用户信息<br>
     *
     * @param permissionUserMap
     * @param allUserIds
     * @param appType 应用类型，为空则取第一个应用类型
     * @return
     * @throws AbstractIntegratedException
     */
    public Map<String, Object> loadPermissionLappContexts(Map<String, Set<String>> permissionUserMap,
            Set<String> allUserIds, String appType) throws AbstractIntegratedException {
        // Only one app type is queried, the explicit one or the first configured app.
        List<LappUserContext> lappUserContexts = getLappContexts(new ArrayList<String>(allUserIds), appType, false);
        Map<String, LappUserContext> lappContextMap = new HashMap<String, LappUserContext>();
        Map<String, String> permissionUsers = new HashMap<String, String>();// 有效授权员工
        List<String> failedUserIds = new ArrayList<String>();
        for (LappUserContext lappUserContext : lappUserContexts) {
            if (StringUtils.isBlank(lappUserContext.getLappUserId())) {
                failedUserIds.add(lappUserContext.getUserId());
                continue;
            }
            // Keyed by company user id, so if two contexts share a user id the later one wins.
            lappContextMap.put(lappUserContext.getUserId(), lappUserContext);
            // Reverse map from app user id to company user id, returned as "permissionUsers".
            permissionUsers.put(lappUserContext.getLappUserId(), lappUserContext.getUserId());
        }
        
        List<PermissionLappContext> permissionLappContexts = new ArrayList<PermissionLappContext>(8);
        // Each publish id yields one entry, even when none of its users has an app account, in
        // which case its authorizedUsers list is empty.
        for (Entry<String, Set<String>> entry : permissionUserMap.entrySet()) {
            List<Map<String, String>> authorizedUsers = new ArrayList<Map<String, String>>();// 有效授权用户信息
            for (String userId : entry.getValue()) {
                LappUserContext lappUserContext = lappContextMap.get(userId);
                // A user is skipped when it failed or when no context came back for it.
                if (lappUserContext == null) {
                    continue;
                }
                Map<String, String> lappUser = new HashMap<String, String>();
                lappUser.put("lappUserId", lappUserContext.getLappUserId());
                lappUser.put("lappUserType", lappUserContext.getLappUserType());
                authorizedUsers.add(lappUser);
            }
            
            PermissionLappContext permissionLappContext = new PermissionLappContext();
            permissionLappContext.setPublishId(entry.getKey());
            permissionLappContext.setAuthorizedUsers(authorizedUsers);
            permissionLappContexts.add(permissionLappContext);
        }
        
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("permissionLappContexts", permissionLappContexts);
        result.put("permissionUsers", permissionUsers);
        // Counts the requested ids minus the failures, e.g. 10 ids with 3 blank app ids gives 7.
        // Ids for which no context was returned are still counted.
        result.put("authorizedUserNum", allUserIds.size() - failedUserIds.size());
        if (!failedUserIds.isEmpty()) {
            try {
                List<String> failedUserNames = IntegratedHelper.getUserNames(failedUserIds);
                // If the name lookup throws, the error is logged and the "failedUserNames" key is
                // left out.
                result.put("failedUserNames", failedUserNames);
            }
            catch (IntegratedRuntimeException e) {
                LogUtil.error(e.getMessage(), e);
            }
        }
        return result;
    }
    
    /**
     * 
     * 获取首个已配置应用的用户类型，无配置时默认YZJ_OPENID<br>
     * 方法说明：<br>
     * getType method .
     * <p>
     */
    private UserType getType() {
        // The first entry in the order returned by loadPublishLappConfigs decides the type; an
        // empty list keeps the YZJ_OPENID default.
        List<PublishLappConfig> publishLappConfigs = getLappDomain()
                .loadPublishLappConfigs(getAllConfigedAppType());
        UserType userType = UserType.YZJ_OPENID;
        if (!publishLappConfigs.isEmpty()) {
            userType = publishLappConfigs.get(0).getAppType().toPersistance();
        }
        return userType;
    }
    
    /**
     * 
     * 加载已配置的微应用信息，并返回当前用户上下文<br>
     * 方法说明：<br>
     * loadPublishLappConfigVOs method .
     * <p>
     * @param publishLappConfigVOs
     * @param currentUserId 当前用户Id
     */
    private LappUserContext loadPublishLappConfigVOs(List<PublishLappConfigVO> publishLappConfigVOs,
            String currentUserId) {
        List<PublishLappConfig> publishLappConfigs = getLappDomain()
                .loadPublishLappConfigs(getAllConfigedAppType());
        
        LappUserContext lappUserContext = null;
        LappUserContext currentLappUserContext = null;
        PublishLappConfigVO publishLappConfigVO = null;
        AbstractThirdAppContext thirdLappContext = null;
        // For each configured app, the current user's context in that app is fetched and copied
        // into a new VO, and the VO is appended to the caller's list.
        for (PublishLappConfig publishLappConfig : publishLappConfigs) {
            publishLappConfigVO = new PublishLappConfigVO();
            publishLappConfigVO.setAppType(publishLappConfig.getAppType());
            publishLappConfigVO.setId(publishLappConfig.getId());
            publishLappConfigVO.setOrderId(publishLappConfig.getOrderId());
            thirdLappContext = ThirdAppFactory.getInstanceByUserType(publishLappConfig.getAppType().toPersistance());
            lappUserContext = thirdLappContext.getLappContext(currentUserId, getLappContextHelper());
            // Only the first app's context is kept as the return value; later apps only contribute
            // their VO.
            if (currentLappUserContext == null) {
                currentLappUserContext = lappUserContext;
            }
            publishLappConfigVO.setLappUserId(lappUserContext.getLappUserId());
            publishLappConfigVO.setLappUserType(lappUserContext.getLappUserType());
            publishLappConfigVO.setCorpId(lappUserContext.getCorpId());
            if (publishLappConfig.getAppType() == AppType.thirdparty) {
                // Only the thirdparty app type gets an image file, taken from the helper's cached
                // config.
                publishLappConfigVO.setAppImageFile(getLappContextHelper().getThirdPartyConfig().getAppImageFile());
            }
            publishLappConfigVOs.add(publishLappConfigVO);
        }
        //没有已配置的微应用时，默认使用YZJ_OPENID类型
        if (currentLappUserContext == null) {
            // In this case the caller's list gets no entries, and only the fallback context is
            // returned.
            thirdLappContext = ThirdAppFactory.getInstanceByUserType(UserType.YZJ_OPENID);
            return thirdLappContext.getLappContext(currentUserId, getLappContextHelper());
        }
        return currentLappUserContext;
    }
    
    /**
     * 
     * 获取所有配置好的应用类型枚举<br>
     * 方法说明：<br>
     * getAllConfigedAppType method .
     * <p>
     * @return
     */
    private List<AppType> getAllConfigedAppType() {
        // Collects the app type of every factory user type whose enable call passes; the order
        // follows getAllUserType.
        List<AppType> appTypes = new ArrayList<AppType>();
        for (UserType userType : ThirdAppFactory.getAllUserType()) {
            // Each enable check receives the shared helper, so a type that needs the third-party
            // config triggers at most one successful config load.
            if (ThirdAppFactory.getInstanceByUserType(userType).enable(getLappContextHelper())) {
                appTypes.add(AppType.getAppTypeByUserType(userType));
            }
        }
        return appTypes;
    }
    
    /**
     * 
     * 获取微应用 token<br>
     * 方法说明：<br>
     * getLappContextToken method .
     * <p>
     *@param appType
     */
    public Map<String, String> getLappContextToken(AppType appType) {
        // Unlike getLappContext, this uses the user id from the constructor's userContext rather
        // than from the request context.
        UserType userType = appType.toPersistance() ;
        AbstractThirdAppContext lappContext = ThirdAppFactory.getInstanceByUserType(userType);
        String token = lappContext.getLappContextToken(userContext.getUserId(), getLappContextHelper());
        Map<String, String> result = new HashMap<String, String>();
        result.put("token", token);
        // The app home page URL is returned next to the token so the caller can open the app with
        // it.
        result.put("lappHomePageUrl", LappHelper.getLappHomePageUrl());
        return result;
    }
    
    /**
     * 获取所有APP上下文信息
     *
     * @param userIds
     * @return 返回结果 key:用户id value:第三方应用用户配置信息
     */
    public Map<String, List<LappUser>> getAllLappContextsByUserIds(List<String> userIds) {
        // Each requested id is seeded with an empty list, so ids with no app account still appear
        // in the result; the capacity of 2 is only the initial size.
        Map<String, List<LappUser>> result = new HashMap<String, List<LappUser>>(2);
        for (String userId : userIds) {
            result.put(userId, new ArrayList<LappUser>());
        }
        for (UserType userType : ThirdAppFactory.getAllUserType()) {
            AbstractThirdAppContext thirdAppContext = ThirdAppFactory.getInstanceByUserType(userType);
            // Every enabled app type is queried, not just the first, so a user collects one
            // LappUser per app in which they have an account.
            if (thirdAppContext.enable(getLappContextHelper())) {
                List<LappUserContext> lappUserContexts = thirdAppContext.getLappContexts(userIds, getLappContextHelper());
                for (LappUserContext lappUserContext : lappUserContexts) {
                    if (StringUtils.isNotBlank(lappUserContext.getLappUserId())) {
                        LappUser lappUser = new LappUser();
                        lappUser.setLappUserId(lappUserContext.getLappUserId());
                        lappUser.setLappUserType(lappUserContext.getLappUserType());
                        // Relies on each returned context carrying one of the requested user ids,
                        // since only those keys were seeded.
                        result.get(lappUserContext.getUserId()).add(lappUser);
                    }
                }
            }
        }
        return result;
    }
}
