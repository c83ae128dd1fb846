/*
 * Handles edit-time requests for a dashboard that backs a scheduled Lapp push configuration. Each
 * public method reads its inputs from a string map, calls a domain or util object, and returns the
 * result serialised as bytes inside ResponseSuccessWrap; a caught exception is serialised through
 * ResponseUtil.output(e) as an error payload instead. The helper and domain objects are built
 * lazily from the inherited userContext, tx, dbExecutor and scheduleEngine, so every call on one
 * instance shares them. Sync and lock calls first resolve the config with checkLappConfigExist,
 * then look up its source theme, and only then act on that theme's ID.
 */
package kd.bos.mservice.abi.dashboard;

import com.kingdee.abi.collaboration.access.CheckSpacePermit;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;
import com.kingdee.abi.common.framework.server.annotation.iotask.IOTaskServiceMethodAnnotation;
import com.kingdee.abi.dashboard.AbstractLappPushDsbDesignService;
import com.kingdee.abi.dashboard.model.DashboardModel;
import com.kingdee.abi.dashboard.model.ModelJsonDecoder;
import com.kingdee.abi.manage.domain.ThemeGroupDomain;
import com.kingdee.abi.manage.domain.impl.DashboardManageDomain;
import com.kingdee.abi.manage.model.ThemePO;
import com.kingdee.abi.manage.model.ThemeVO;
import com.kingdee.abi.preparedata.cache.ProgressModel;
import com.kingdee.abi.publish.lapp.model.LappSchedulePushConfigModel;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.util.JsonUtil;

import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.dashboard.util.AppMenuHelper;
import kd.bos.mservice.abi.dashboard.util.RefreshDataUtil;
import kd.bos.mservice.abi.dashboard.util.WatermarkUtil;

public class LappPushDsbEditService extends AbstractLappPushDsbDesignService {

    /**
     * These three fields are filled lazily by the getters below and may still be null, so they are
     * read only through those getters.
     */
    private AppMenuHelper appMenuHelper;
    private ThemeGroupDomain themeGroupDomain;
    private DashboardManageDomain dashboardManageDomain;

    private AppMenuHelper getAppMenuHelper() {
        if (appMenuHelper == null) {
            appMenuHelper = new AppMenuHelper(userContext, tx, dbExecutor);
        }
        return appMenuHelper;
    }

    /**
     * Named for themes, but returns the dashboard manage domain. It is built once, with the
     * scheduling engine, and then serves both theme saves and source-theme lookups on this
     * instance's tx.
     */
    private DashboardManageDomain getThemeManageDomain() {
        if (dashboardManageDomain == null) {
            dashboardManageDomain = new DashboardManageDomain(userContext, tx, dbExecutor, scheduleEngine);
        }
        return dashboardManageDomain;
    }

    /**
     * This domain has a no-argument constructor, so every dependency is set through a setter, and
     * all of them are set before the instance is first returned.
     */
    private ThemeGroupDomain getThemeGroupDomain() {
        if (themeGroupDomain == null) {
            themeGroupDomain = new ThemeGroupDomain();
            themeGroupDomain.setUserContext(userContext);
            themeGroupDomain.setTx(tx);
            themeGroupDomain.setDBExecutor(dbExecutor);
            themeGroupDomain.setScheduleEngine(scheduleEngine);
        }
        return themeGroupDomain;
    }


    /**
     * 刷新数据
     *
     * @param params 请求参数
     * @return 定时推送仪表板刷新数据结果
     */
    @IOTaskServiceMethodAnnotation
    public byte[] refreshData(Map<String, String> params) {
        // Passes false to the design-time refresh, where the published service passes true. When
        // the progress model reports an asynchronous result, the method returns null rather than a
        // response body; only a synchronous result is wrapped and serialised.
        try {
            ProgressModel progressModel = RefreshDataUtil.refreshDesignTimeData(params, userContext, tx, dbExecutor, false);
            if (progressModel.isAsyncResult()) {
                return null;
            }
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(progressModel);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * Returns the app menu tree that AppMenuHelper builds with permission information included;
     * params is not read.
     */
    public byte[] loadAppMenuTree(Map<String, String> params) {
        try {
            return ResponseUtil.output(
                    new ResponseSuccessWrap(
                            getAppMenuHelper().getAppMenuTreeIncludePermission()));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    public byte[] loadAppmenuPublish(Map<String, String> params) {
        try {
            // All four keys are passed on as read, so any absent key reaches getAppMenuPublish as
            // null.
            String cloudId = params.get("cloudId");
            String appId = params.get("appId");
            String appMenuId = params.get("appMenuId");
            String appMenuId2 = params.get("appMenuId2");
            List<AppmenuPublishInfoWithPersonName> appMenuWidthPersonNames = getAppMenuHelper().getAppMenuPublish(cloudId, appId, appMenuId, appMenuId2);

            return ResponseUtil.output(new ResponseSuccessWrap(appMenuWidthPersonNames));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * The space permit check for LAPP_PUSH is tied to the configId request key, the same key this
     * method reads.
     */
    @CheckSpacePermit(type = SpaceResourceEnum.LAPP_PUSH, pattern = "configId")
    public byte[] syncModelToDsbSource(Map<String, String> params) {
        String configId = params.get("configId");
        String dsbModel = params.get("model");
        // Decoding runs before the try block, so an exception from it propagates to the caller
        // instead of becoming an error response.
        DashboardModel model = ModelJsonDecoder.decode(dsbModel);
        try {
            // Both lookups must succeed before anything is written: the config supplies the space
            // ID and the source theme supplies the target theme ID. The trailing 1 passed to the
            // sync is what this Lapp push path uses; the published service passes 0.
            LappSchedulePushConfigModel configModel = getLappDomain().checkLappConfigExist(configId);
            ThemeVO lappSourceTheme = getThemeManageDomain().getTimePushSourceTheme(configId);
            // 更新仪表板模型，并且同步对仪表板的引用
            getDashboardDesignDomain().syncToDsbAndReferences(configModel.getSpaceId(), lappSourceTheme.getThemeID(),
                    model, configId, 1);
            return ResponseUtil.output(new ResponseSuccessWrap(Boolean.TRUE));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    public byte[] syncModelToNewDsb(Map<String, String> params) {
        // Here dsbModel carries the dashboard body and model carries the theme metadata as JSON.
        // In syncModelToDsbSource the key model holds the dashboard itself.
        String dsbModel = params.get("dsbModel");
        String configId = params.get("configId");
        ThemeVO themeVO = JsonUtil.decodeFromString(params.get("model"), ThemeVO.class);

        // Only the ID, group, name, description and type come from the client. The owner is always
        // the current user, and the space ID is filled in from the config below.
        ThemePO themePO = new ThemePO();
        themePO.setThemeID(themeVO.getThemeID());
        themePO.setGroupID(themeVO.getThemeGroupID());
        themePO.setThemeName(themeVO.getThemeName());
        themePO.setDescription(themeVO.getDescription());
        themePO.setThemeType(themeVO.getThemeType());
        themePO.setUserID(userContext.getUserId());

        DashboardModel model = ModelJsonDecoder.decode(dsbModel);
        try {
            LappSchedulePushConfigModel configModel = getLappDomain().checkLappConfigExist(configId);
            // The space ID must be set before saveOrUpdateTheme so that the theme is stored in the
            // config's space. The ID that the save returns is the one passed to the sync.
            themePO.setSpaceId(configModel.getSpaceId());
            // 保存新仪表板主题
            String themeId = getThemeManageDomain().saveOrUpdateTheme(themePO);
            // 更新仪表板模型，并且同步对仪表板的引用
            getDashboardDesignDomain().syncToDsbAndReferences(configModel.getSpaceId(), themeId, model, configId, 1);
            return ResponseUtil.output(new ResponseSuccessWrap(Boolean.TRUE));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    public byte[] listUnpresetThemeGroup(Map<String, String> params) {
        try {
            // getOrDefault falls back to the user ID only when the spaceId key is absent; a key
            // that is present with a null value passes null on.
            String spaceId = params.getOrDefault("spaceId", userContext.getUserId());
            return ResponseUtil.output(
                    new ResponseSuccessWrap(getThemeGroupDomain().listUnpresetThemeGroup(spaceId)));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    @CheckSpacePermit(type = SpaceResourceEnum.LAPP_PUSH, pattern = "configId")
    public byte[] checkResourceLockStatus(Map<String, String> params) {
        String configId = params.get("configId");
        // The published edit service uses this same group name, so both services probe locks under
        // one group.
        String groupId = "theme-dashboard-design-scene";
        ThemeVO lappSourceTheme;
        boolean isLocked = false;
        // A lookup failure returns early, before any lock is tried, so the finally block below
        // always has a resolved theme.
        try {
            getLappDomain().checkLappConfigExist(configId);
            lappSourceTheme = getThemeManageDomain().getTimePushSourceTheme(configId);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
        try {
            // The result of tryAddResourceLock is copied onto the theme as its locked flag. When
            // that result is true, the lock is closed again in finally after the response has been
            // built.
            isLocked = getDashboardDesignDomain().tryAddResourceLock(groupId, lappSourceTheme.getThemeID());
            lappSourceTheme.setLocked(isLocked);
            return ResponseUtil.output(new ResponseSuccessWrap(lappSourceTheme));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        } finally {
            if (isLocked) {
                getDashboardDesignDomain().closeResourceLock(groupId, lappSourceTheme.getThemeID());
            }
        }
    }

    public byte[] checkLappConfigExist(Map<String, String> params) {
        String configId = params.get("configId");
        LappSchedulePushConfigModel lappSchedulePushConfigModel;
        try {
            // Only the lookup is guarded; the found config is serialised outside the try.
            lappSchedulePushConfigModel = getLappDomain().checkLappConfigExist(configId);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
        return ResponseUtil.output(
                new ResponseSuccessWrap(lappSchedulePushConfigModel));
    }

    /**
     * 获取水印信息
     *
     * @param params 请求参数
     * @return 水印信息
     */
    public byte[] getWaterMark(Map<String, String> params) {
        // pageId is passed through unchanged even when it is absent; only the runtime service
        // substitutes a default page ID.
        String pageId = params.get("pageId");
        return ResponseUtil.output(new ResponseSuccessWrap(WatermarkUtil.getWaterMark(pageId)));
    }
}
