/*
 * Exposes dashboard-design endpoints that each take a string parameter map and return a serialized
 * response body. All endpoints except getWaterMark wrap their result in ResponseSuccessWrap and
 * turn any exception into an error response via ResponseUtil.output, so callers get bytes rather
 * than exceptions. The app-menu helper and config domain are created on first use and cached in
 * fields, sharing the inherited userContext, tx and dbExecutor. Locking and unlocking are separate
 * requests, and nothing here releases a lock on the caller's behalf.
 */
package kd.bos.mservice.abi.dashboard;

import com.kingdee.abi.collaboration.access.CheckSpacePermit;
import com.kingdee.abi.collaboration.access.SpaceResourceEnum;
import com.kingdee.abi.common.framework.server.annotation.iotask.IOTaskServiceMethodAnnotation;
import com.kingdee.abi.config.domain.ConfigDomain;
import com.kingdee.abi.config.model.ConfigKeyEnum;
import com.kingdee.abi.dashboard.AbstractDashboardDesignService;
import com.kingdee.abi.preparedata.cache.ProgressModel;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.dashboard.util.AppMenuHelper;
import kd.bos.mservice.abi.dashboard.util.RefreshDataUtil;
import kd.bos.mservice.abi.dashboard.util.WatermarkUtil;

public class DashboardService extends AbstractDashboardDesignService {
    private AppMenuHelper appMenuHelper;
    private ConfigDomain configDomain;

    /**
     * Built on first use from the inherited context objects and reused by both app-menu endpoints.
     */
    private AppMenuHelper getAppMenuHelper() {
        if (appMenuHelper == null) {
            appMenuHelper = new AppMenuHelper(userContext, tx, dbExecutor);
        }
        return appMenuHelper;
    }

    private ConfigDomain getConfigDomain() {
        if (configDomain == null) {
            configDomain = new ConfigDomain(dbExecutor, userContext);
        }
        return configDomain;
    }

    /**
     * Runs as an IO task and requires THEME space permission for the id passed under the
     * dashboardUniqueId parameter.
     */
    @IOTaskServiceMethodAnnotation
    @CheckSpacePermit(type = SpaceResourceEnum.THEME, pattern = "dashboardUniqueId")
    public byte[] refreshData(Map<String, String> params) {
        try {
            ProgressModel progressModel = RefreshDataUtil.refreshDesignTimeData(params, userContext, tx, dbExecutor, false);
            // When the refresh continues asynchronously, no body is produced here and null is
            // returned; only a synchronous result is wrapped.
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
            // Missing keys reach the helper as null; each list entry pairs a publish record with
            // its publisher's name.
            List<AppmenuPublishInfoWithPersonName> appMenuWidthPersonNames = getAppMenuHelper().getAppMenuPublish(cloudId, appId, appMenuId, appMenuId2);
            return ResponseUtil.output(new ResponseSuccessWrap(appMenuWidthPersonNames));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    public byte[] tryAddResourceLock(Map<String, String> params) {
        String groupId = params.get("groupId");
        String resourceId = params.get("resourceId");
        try {
            // The domain's boolean result is sent back as the payload; groupId and resourceId may
            // be null if absent from params.
            return ResponseUtil.output(new ResponseSuccessWrap(getDashboardDesignDomain().tryAddResourceLock(groupId, resourceId)));
        } catch (Exception ex) {
            return ResponseUtil.output(ex);
        }
    }

    public byte[] closeResourceLock(Map<String, String> params) {
        String groupId = params.get("groupId");
        String resourceId = params.get("resourceId");
        try {
            // Reports true whenever the domain call returns without throwing.
            getDashboardDesignDomain().closeResourceLock(groupId, resourceId);
            return ResponseUtil.output(new ResponseSuccessWrap(true));
        } catch (Exception ex) {
            return ResponseUtil.output(ex);
        }
    }

    public byte[] getSystemPreferencesParams(Map<String, String> params) {
        // Sized for the two preference keys read below.
        Map<String, String> result = new HashMap<>(2);
        try {
            List<String> keys = new ArrayList<>(2);
            keys.add(ConfigKeyEnum.DATA_DETAIL_SHOW_ALL_FIELDS.getKey());
            keys.add(ConfigKeyEnum.DATA_DETAIL_FIELD_ORDER.getKey());
            // Both keys are read in one cached lookup; a key absent from the returned map comes
            // out as null under its response name.
            Map<String, String> dbMap = getConfigDomain().getConfigByKeysCache(keys);
            // Config keys are renamed to the fixed response names DataDetail_ShowAllFields and
            // DataDetail_FieldOrder.
            result.put("DataDetail_ShowAllFields", dbMap.get(ConfigKeyEnum.DATA_DETAIL_SHOW_ALL_FIELDS.getKey()));
            result.put("DataDetail_FieldOrder", dbMap.get(ConfigKeyEnum.DATA_DETAIL_FIELD_ORDER.getKey()));
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * Unlike the other endpoints this has no try block, so an exception from WatermarkUtil
     * propagates to the caller.
     */
    public byte[] getWaterMark(Map<String, String> params) {
        String pageId = params.get("pageId");
        return ResponseUtil.output(new ResponseSuccessWrap(WatermarkUtil.getWaterMark(pageId)));
    }
}
