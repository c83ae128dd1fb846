package kd.bos.mservice.abi.util;

import com.kingdee.abi.common.exception.IntegratedRuntimeException;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 平台元数据的名称：实体、云和应用
 */
public class IntegratedHelperImpl {
    /**
     * null when the entity is unknown.
     */
    public static String getEntityDisplayName(String entityNumber) {
        return queryName("SELECT FNAME FROM T_META_ENTITY WHERE FNUMBER = ?", entityNumber);
    }

    public static String getCloudNameById(String cloudId) {
        return requireName("SELECT FNAME FROM T_META_BIZCLOUD WHERE FID = ?", cloudId, "cloud");
    }

    public static String getAppNameById(String appId) {
        return requireName("SELECT FNAME FROM T_META_BIZAPP WHERE FID = ?", appId, "app");
    }

    private static String requireName(String sql, String id, String kind) {
        String name = queryName(sql, id);
        if (name == null) {
            throw new IntegratedRuntimeException(kind + " " + id + " does not exist");
        }
        return name;
    }

    private static String queryName(String sql, String key) {
        return DB.query(DBRoute.meta, sql, new Object[]{key}, rs -> rs.next() ? rs.getString(1) : null);
    }
}
