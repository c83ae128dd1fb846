/*
 * Builds the display path of an app menu publish location by looking up the cloud, app and menu
 * names one level at a time and joining them with "/".
 */
package kd.bos.mservice.abi.publish.appmenu.util;

import com.kingdee.abi.util.JsonUtil;

import kd.bos.mservice.abi.publish.appmenu.model.PublishAppMenuPO;
import kd.bos.mservice.abi.util.IntegratedHelperImpl;

/**
 * 应用菜单发布位置的显示路径："云/应用/菜单[/二级菜单]"，名称来自平台。
 */
public class AppMenuUtil {

    private static final String SEPARATOR = "/";

    /**
     * 发布路径JSON（cloudId、appId、appMenuId、appMenuId2）对应的显示路径
     */
    public static String getPublishFullPathName(String path) {
        // The JSON is decoded into a PublishAppMenuPO, and its four ids feed the id-based
        // overload.
        PublishAppMenuPO po = (PublishAppMenuPO) JsonUtil.decodeFromString(path, PublishAppMenuPO.class);
        return getPublishFullPathName(po.getCloudId(), po.getAppId(), po.getAppMenuId(), po.getAppMenuId2());
    }

    /**
     * 菜单目录的显示路径，调用方在其后追加 "/" 与发布名称
     */
    public static String getPublishFullPathName(String cloudId, String appId, String appMenuId, String appMenuId2) {
        // Delegates unchanged, so the result never ends with the separator.
        return getPublishFullPathNameWithoutTailSeparator(cloudId, appId, appMenuId, appMenuId2);
    }

    /**
     * 逐级拼接名称；id 或名称为空的一级不拼接，菜单名称按应用查找，所以没有应用时两级菜单都不拼接。
     * 例如云"财务"、应用"总账"、菜单"报表"得到"财务/总账/报表"。
     */
    public static String getPublishFullPathNameWithoutTailSeparator(String cloudId, String appId, String appMenuId, String appMenuId2) {
        StringBuilder path = new StringBuilder();
        // A null cloud id skips the lookup. A cloud id that is not found contributes nothing as
        // well.
        String cloudName = cloudId == null ? null : IntegratedHelperImpl.getCloudNameById(cloudId);
        if (cloudName != null) {
            path.append(cloudName);
        }
        // Without an app the menu ids are ignored, because menu names are looked up per app.
        if (appId == null) {
            return path.toString();
        }
        appendName(path, IntegratedHelperImpl.getAppNameById(appId));
        if (appMenuId != null) {
            appendName(path, IntegratedHelperImpl.getAppMenuNameById(appId, appMenuId));
        }
        // The second-level menu is appended even when appMenuId is null. For example, cloud
        // "Finance", app "Ledger", menu "Reports" and second menu "Monthly" give
        // "Finance/Ledger/Reports/Monthly".
        if (appMenuId2 != null) {
            appendName(path, IntegratedHelperImpl.getAppMenuNameById(appId, appMenuId2));
        }
        return path.toString();
    }

    private static void appendName(StringBuilder path, String name) {
        // Adds the separator only together with a name, so a level whose name is not found leaves
        // no empty segment.
        if (name != null) {
            path.append(SEPARATOR).append(name);
        }
    }
}
