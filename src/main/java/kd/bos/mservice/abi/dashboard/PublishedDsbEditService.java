/*
 * Handles edit-time requests for a published dashboard, which every sync, lock and existence call
 * identifies by the dashboardUniqueId request key. Each public method reads its inputs from a
 * string map, calls a domain or util object, and returns either a serialised ResponseSuccessWrap
 * or, from a caught exception, the serialised error. The domain and helper objects are created
 * lazily from the inherited userContext, tx, dbExecutor and scheduleEngine, and are then reused
 * for the life of the instance. Writes and lock probes first confirm the publish record with
 * checkPublishExist, then resolve its source theme, and act on that theme's ID.
 */
package kd.bos.mservice.abi.dashboard;

import com.kingdee.abi.common.framework.server.annotation.iotask.IOTaskServiceMethodAnnotation;
import com.kingdee.abi.dashboard.AbstractPublishedDsbDesignService;
import com.kingdee.abi.dashboard.model.DashboardModel;
import com.kingdee.abi.dashboard.model.ModelJsonDecoder;
import com.kingdee.abi.manage.domain.ThemeGroupDomain;
import com.kingdee.abi.manage.domain.impl.DashboardManageDomain;
import com.kingdee.abi.manage.model.ThemePO;
import com.kingdee.abi.manage.model.ThemeVO;
import com.kingdee.abi.preparedata.cache.ProgressModel;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.util.JsonUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.dashboard.util.AppMenuHelper;
import kd.bos.mservice.abi.dashboard.util.RefreshDataUtil;
import kd.bos.mservice.abi.dashboard.util.WatermarkUtil;

public class PublishedDsbEditService extends AbstractPublishedDsbDesignService {

    /**
     * These fields stay null until their getters first run, so they are read only through those
     * getters.
     */
    private AppMenuHelper appMenuHelper;
    private ThemeGroupDomain themeGroupDomain;
    private DashboardManageDomain dashboardManageDomain;

    /**
     * Named for themes, but returns the dashboard manage domain. It is built once with the
     * scheduling engine and is reused for source-theme lookups and theme saves.
     */
    private DashboardManageDomain getThemeManageDomain() {
        if (dashboardManageDomain == null) {
            dashboardManageDomain = new DashboardManageDomain(userContext, tx, dbExecutor, scheduleEngine);
        }
        return dashboardManageDomain;
    }

    /**
     * The no-argument constructor leaves the domain without dependencies, so all four setters run
     * before the first return.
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

    private AppMenuHelper getAppMenuHelper() {
        if (appMenuHelper == null) {
            appMenuHelper = new AppMenuHelper(userContext, tx, dbExecutor);
        }
        return appMenuHelper;
    }

    /**
     * 刷新数据
     *
     * @param params 请求参数
     * @return 仪表板刷新数据结果
     */
    @IOTaskServiceMethodAnnotation
    public byte[] refreshData(Map<String, String> params) {
        // Passes true to the design-time refresh, where the Lapp push service passes false. An
        // asynchronous progress result returns null with no body; only a synchronous result is
        // wrapped and serialised.
        try {
            ProgressModel progressModel = RefreshDataUtil.refreshDesignTimeData(params, userContext, tx, dbExecutor, true);
            if (progressModel.isAsyncResult()) {
                return null;
            }
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(progressModel);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    public byte[] loadAppMenuTree(Map<String, String> params) {
        try {
            // params is not read; the tree comes from AppMenuHelper with permission information
            // included.
            return ResponseUtil.output(
                    new ResponseSuccessWrap(getAppMenuHelper().getAppMenuTreeIncludePermission()));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    public byte[] loadAppmenuPublish(Map<String, String> params) {
        try {
            // An absent key is passed on as null, because no defaults are applied.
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

    public byte[] syncModelToDsbSource(Map<String, String> params) {
        // The publish ID is read from dashboardUniqueId, and the key model holds the dashboard
        // JSON.
        String publishId = params.get("dashboardUniqueId");
        String dsbModel = params.get("model");
        // Decoding runs before the try block, so an exception from it reaches the caller instead
        // of becoming an error response.
        DashboardModel model = ModelJsonDecoder.decode(dsbModel);
        try {
            // The publish record supplies the space ID and its source theme supplies the target
            // theme ID; both must resolve before the sync. The trailing 0 is what this published
            // path uses, while the Lapp push service passes 1.
            PublishPO publishPO = getCommonPublishDomain().checkPublishExist(publishId);
            ThemeVO publishSourceTheme = getThemeManageDomain().getPublishSourceTheme(publishId);
            // 更新仪表板模型，并且同步对仪表板的引用
            getDashboardDesignDomain().syncToDsbAndReferences(publishPO.getSpaceId(),
                    publishSourceTheme.getThemeID(), model, publishId, 0);
            return ResponseUtil.output(new ResponseSuccessWrap(Boolean.TRUE));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    public byte[] syncModelToNewDsb(Map<String, String> params) {
        // dsbModel carries the dashboard body here, while model carries the theme metadata as
        // JSON.
        String dsbModel = params.get("dsbModel");
        String publishId = params.get("dashboardUniqueId");
        ThemeVO themeVO = JsonUtil.decodeFromString(params.get("model"), ThemeVO.class);

        ThemePO themePO = new ThemePO();
        // A single Date is used for both timestamps, so a new theme starts with equal create and
        // update times.
        Date createTime = new Date();
        themePO.setCreateTime(createTime);
        themePO.setUpdateTime(createTime);
        themePO.setThemeID(themeVO.getThemeID());
        themePO.setGroupID(themeVO.getThemeGroupID());
        themePO.setThemeName(themeVO.getThemeName());
        themePO.setDescription(themeVO.getDescription());
        themePO.setThemeType(themeVO.getThemeType());
        // The owner is always the current user, whatever the client sent.
        themePO.setUserID(userContext.getUserId());

        DashboardModel model = ModelJsonDecoder.decode(dsbModel);
        try {
            PublishPO publishPO = getCommonPublishDomain().checkPublishExist(publishId);
            // The space ID comes from the publish record and must be set before the save. The
            // theme ID that the save returns is then the sync target.
            themePO.setSpaceId(publishPO.getSpaceId());
            // 保存仪表板
            String themeId = getThemeManageDomain().saveOrUpdateTheme(themePO);

            // 更新仪表板模型，并且同步对仪表板的引用
            getDashboardDesignDomain().syncToDsbAndReferences(publishPO.getSpaceId(), themeId, model, publishId, 0);
            return ResponseUtil.output(new ResponseSuccessWrap(Boolean.TRUE));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    public byte[] listUnpresetThemeGroup(Map<String, String> params) {
        try {
            // The user ID is used only when the spaceId key is absent; a key that is present with
            // a null value passes null on.
            String spaceId = params.getOrDefault("spaceId", userContext.getUserId());
            return ResponseUtil.output(
                    new ResponseSuccessWrap(getThemeGroupDomain().listUnpresetThemeGroup(spaceId)));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    public byte[] checkResourceLockStatus(Map<String, String> params) {
        String publishId = params.get("dashboardUniqueId");
        // The Lapp push edit service uses the same group name, so lock probes from both services
        // share it.
        String groupId = "theme-dashboard-design-scene";
        boolean isLocked = false;
        ThemeVO publishSourceTheme;
        // Existence and theme-lookup failures return before any lock attempt, so
        // publishSourceTheme is always set when the finally block runs.
        try {
            getCommonPublishDomain().checkPublishExist(publishId);
            publishSourceTheme = getThemeManageDomain().getPublishSourceTheme(publishId);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
        try {
            // The lock result becomes the theme's locked flag. When it is true, the lock is closed
            // again in finally once the response has been built.
            isLocked = getDashboardDesignDomain().tryAddResourceLock(groupId, publishSourceTheme.getThemeID());
            publishSourceTheme.setLocked(isLocked);
            return ResponseUtil.output(new ResponseSuccessWrap(publishSourceTheme));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        } finally {
            if (isLocked) {
                getDashboardDesignDomain().closeResourceLock(groupId, publishSourceTheme.getThemeID());
            }
        }
    }


    public byte[] checkPublishExist(Map<String, String> params) {
        String publishId = params.get("dashboardUniqueId");
        PublishPO publishPO;
        try {
            // Only the lookup is guarded; serialising the found record happens outside the try.
            publishPO = getCommonPublishDomain().checkPublishExist(publishId);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
        return ResponseUtil.output(new ResponseSuccessWrap(publishPO));
    }

    /**
     * 获取水印信息
     *
     * @param params 请求参数
     * @return 水印信息
     */
    public byte[] getWaterMark(Map<String, String> params) {
        // pageId is forwarded as read, so an absent key passes null to WatermarkUtil.
        String pageId = params.get("pageId");
        return ResponseUtil.output(new ResponseSuccessWrap(WatermarkUtil.getWaterMark(pageId)));
    }
}
