/*
 * Looks up the names of platform metadata objects (entities, clouds, apps and app menus) in the
 * metadata database, reading the first column of the first matching row.
 */
package kd.bos.mservice.abi.util;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 平台元数据的名称：实体、云、应用和应用菜单；平台上没有的对象返回null
 */
public class IntegratedHelperImpl {
    /**
     * null when the entity is unknown.
     */
    public static String getEntityDisplayName(String entityNumber) {
        return queryName("SELECT FNAME FROM T_META_ENTITY WHERE FNUMBER = ?", entityNumber);
    }

    public static String getCloudNameById(String cloudId) {
        return queryName("SELECT FNAME FROM T_META_BIZCLOUD WHERE FID = ?", cloudId);
    }

    public static String getAppNameById(String appId) {
        return queryName("SELECT FNAME FROM T_META_BIZAPP WHERE FID = ?", appId);
    }

    /**
     * 菜单属于应用，不属于该应用的菜单视为不存在
     */
    public static String getAppMenuNameById(String appId, String menuId) {
        // Both the app id and the menu id must match, so a menu id from another app gives null.
        return DB.query(DBRoute.meta, "SELECT FNAME FROM T_META_APPMENU WHERE FAPPID = ? AND FID = ?", new Object[]{appId, menuId},
                rs -> rs.next() ? rs.getString(1) : null);
    }

    private static String queryName(String sql, String key) {
        // Shared single-key lookup: the first row's first column, or null when no row matches.
        return DB.query(DBRoute.meta, sql, new Object[]{key}, rs -> rs.next() ? rs.getString(1) : null);
    }
}
