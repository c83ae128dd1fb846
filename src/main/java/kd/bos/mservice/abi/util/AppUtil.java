/*
 * Checks platform apps by their number in the metadata table T_META_BIZAPP and reads their names,
 * throwing when an app is not there.
 */
package kd.bos.mservice.abi.util;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.exception.IntegratedRuntimeException;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 平台应用：按编码检查应用可用（存在且已启用），取应用名称
 */
public class AppUtil {
    public static void checkAppPerm(String appNumber) throws AbstractException {
        // Reads the enable flag of the first matching row, or null when there is no row.
        String enable = DB.query(DBRoute.meta, "SELECT FENABLE FROM T_META_BIZAPP WHERE FNUMBER = ?", new Object[]{appNumber},
                rs -> rs.next() ? rs.getString(1) : null);
        // A missing row and a row whose flag is SQL NULL both reach this branch and are reported
        // as not existing.
        if (enable == null) {
            throw new AppUnavailableException("应用“" + appNumber + "”不存在");
        }
        // Any value other than "1" counts as not enabled.
        if (!"1".equals(enable)) {
            throw new AppUnavailableException("应用“" + appNumber + "”未启用");
        }
    }

    public static String loadAppNameByAppNumber(String appNumber) {
        // Looks up the name by app number, the same key that checkAppPerm uses.
        String appName = DB.query(DBRoute.meta, "SELECT FNAME FROM T_META_BIZAPP WHERE FNUMBER = ?", new Object[]{appNumber},
                rs -> rs.next() ? rs.getString(1) : null);
        // A missing row or a null name throws instead of returning null.
        if (appName == null) {
            throw new IntegratedRuntimeException("app " + appNumber + " does not exist");
        }
        return appName;
    }
}
