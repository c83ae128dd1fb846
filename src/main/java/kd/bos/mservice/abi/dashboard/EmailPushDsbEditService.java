/*
 * Serves the editor for dashboards pushed by email through endpoints that take a string parameter
 * map and return serialized response bytes. Several operations first look up the email
 * configuration. They then either sync a decoded dashboard model into the configuration's source
 * theme or into a newly saved theme, or check that theme's edit lock. Domain and helper objects
 * are created on first use from the inherited userContext, tx, dbExecutor and scheduleEngine and
 * cached per instance. Exceptions inside the try blocks become error responses.
 * checkResourceLockStatus takes a lock and releases it in the same call, so it only reports the
 * lock outcome on the theme.
 */
package kd.bos.mservice.abi.dashboard;

import com.kingdee.abi.common.framework.server.annotation.iotask.IOTaskServiceMethodAnnotation;
import com.kingdee.abi.dashboard.AbstractEmailPushDsbDesignService;
import com.kingdee.abi.dashboard.model.DashboardModel;
import com.kingdee.abi.dashboard.model.ModelJsonDecoder;
import com.kingdee.abi.manage.domain.ThemeGroupDomain;
import com.kingdee.abi.manage.domain.impl.DashboardManageDomain;
import com.kingdee.abi.manage.model.ThemePO;
import com.kingdee.abi.manage.model.ThemeVO;
import com.kingdee.abi.preparedata.cache.ProgressModel;
import com.kingdee.abi.publish.target.email.model.EmailConfig;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.util.JsonUtil;

import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.dashboard.util.AppMenuHelper;
import kd.bos.mservice.abi.dashboard.util.RefreshDataUtil;
import kd.bos.mservice.abi.dashboard.util.WatermarkUtil;

public class EmailPushDsbEditService extends AbstractEmailPushDsbDesignService {
    private AppMenuHelper appMenuHelper;
    private ThemeGroupDomain themeGroupDomain;
    private DashboardManageDomain dashboardManageDomain;

    /**
     * Builds and caches the DashboardManageDomain used for source-theme lookups and theme saving.
     */
    private DashboardManageDomain getThemeManageDomain() {
        if (dashboardManageDomain == null) {
            dashboardManageDomain = new DashboardManageDomain(userContext, tx, dbExecutor, scheduleEngine);
        }
        return dashboardManageDomain;
    }

    /**
     * ThemeGroupDomain is configured through setters rather than a constructor, so all four
     * context objects are set here before it is first returned.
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
     * Same flow as the dashboard refresh: an asynchronous result gives null, and a synchronous one
     * is wrapped; unlike DashboardService.refreshData, no space-permission annotation is applied.
     */
    @IOTaskServiceMethodAnnotation
    public byte[] refreshData(Map<String, String> params) {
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

    public byte[] loadAppMenuTree(Map<String, String> params) {
        try {
            return ResponseUtil.output(new ResponseSuccessWrap(getAppMenuHelper().getAppMenuTreeIncludePermission()));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    public byte[] loadAppmenuPublish(Map<String, String> params) {
        try {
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
        String configId = params.get("configId");
        String dsbModel = params.get("model");
        // The model is decoded before the try block, so any exception from decoding escapes
        // instead of becoming an error response.
        DashboardModel model = ModelJsonDecoder.decode(dsbModel);
        try {
            EmailConfig emailConfig = getPublishManageDomain().checkEmailConfigsExist(configId);
            ThemeVO emailSourceTheme = getThemeManageDomain().getSourceThemeByEmailConfigID(configId);
            // The configuration's space id and the source theme's id select where the decoded
            // model is synced.
            getDashboardDesignDomain().syncToDsbAndReferences(emailConfig.getSpaceId(), emailSourceTheme.getThemeID(), model, configId, 1);
            return ResponseUtil.output(new ResponseSuccessWrap(Boolean.TRUE));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * Parameter keys differ from syncModelToDsbSource: here "dsbModel" holds the dashboard JSON
     * and "model" holds the theme JSON.
     */
    public byte[] syncModelToNewDsb(Map<String, String> params) {
        String dsbModel = params.get("dsbModel");
        String configId = params.get("configId");
        // Only id, group, name, description and type are copied from the decoded theme; the owner
        // is always the current user.
        ThemeVO themeVO = (ThemeVO) JsonUtil.decodeFromString(params.get("model"), ThemeVO.class);
        ThemePO themePO = new ThemePO();
        themePO.setThemeID(themeVO.getThemeID());
        themePO.setGroupID(themeVO.getThemeGroupID());
        themePO.setThemeName(themeVO.getThemeName());
        themePO.setDescription(themeVO.getDescription());
        themePO.setThemeType(themeVO.getThemeType());
        themePO.setUserID(userContext.getUserId());

        DashboardModel model = ModelJsonDecoder.decode(dsbModel);
        try {
            EmailConfig emailConfig = getPublishManageDomain().checkEmailConfigsExist(configId);
            // The space id comes from the email configuration, so it is set only after the config
            // lookup succeeds.
            themePO.setSpaceId(emailConfig.getSpaceId());
            String themeId = getThemeManageDomain().saveOrUpdateTheme(themePO);
            // The id returned by saveOrUpdateTheme, not the one decoded from params, is the target
            // of the sync.
            getDashboardDesignDomain().syncToDsbAndReferences(emailConfig.getSpaceId(), themeId, model, configId, 1);
            return ResponseUtil.output(new ResponseSuccessWrap(Boolean.TRUE));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    public byte[] listUnpresetThemeGroup(Map<String, String> params) {
        try {
            // Falls back to the user id as space id only when the spaceId key is absent; a key
            // present with a null value is not replaced.
            String spaceId = params.getOrDefault("spaceId", userContext.getUserId());
            return ResponseUtil.output(new ResponseSuccessWrap(getThemeGroupDomain().listUnpresetThemeGroup(spaceId)));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    public byte[] checkResourceLockStatus(Map<String, String> params) {
        String configId = params.get("configId");
        // The lock group is fixed to the dashboard-design scene rather than read from params.
        String groupId = "theme-dashboard-design-scene";
        boolean isLocked = false;
        ThemeVO emailSourceTheme;
        // A failure in either lookup returns early, before any lock is attempted, so the finally
        // block below never runs with an unset theme.
        try {
            getPublishManageDomain().checkEmailConfigsExist(configId);
            emailSourceTheme = getThemeManageDomain().getSourceThemeByEmailConfigID(configId);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
        try {
            // A true result is copied onto the returned theme as its locked flag, and the finally
            // block releases the lock again.
            isLocked = getDashboardDesignDomain().tryAddResourceLock(groupId, emailSourceTheme.getThemeID());
            emailSourceTheme.setLocked(isLocked);
            return ResponseUtil.output(new ResponseSuccessWrap(emailSourceTheme));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        } finally {
            // Releases only a lock this call took; when acquisition returned false or threw,
            // nothing is closed.
            if (isLocked) {
                getDashboardDesignDomain().closeResourceLock(groupId, emailSourceTheme.getThemeID());
            }
        }
    }

    public byte[] checkEmailConfigsExist(Map<String, String> params) {
        String configId = params.get("configId");
        EmailConfig emailConfig;
        try {
            // The catch covers only the lookup; serializing the found configuration happens
            // outside it.
            emailConfig = getPublishManageDomain().checkEmailConfigsExist(configId);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
        return ResponseUtil.output(new ResponseSuccessWrap(emailConfig));
    }

    /**
     * No try block here, so an exception from WatermarkUtil propagates to the caller.
     */
    public byte[] getWaterMark(Map<String, String> params) {
        String pageId = params.get("pageId");
        return ResponseUtil.output(new ResponseSuccessWrap(WatermarkUtil.getWaterMark(pageId)));
    }
}
