/*
 * Answers two questions for the database-center source: whether the user may manage databases, and
 * which database type serves an app. The type is found through the app's route in the meta
 * database.
 */
package kd.bos.mservice.abi.data.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.IntegratedRuntimeException;
import com.kingdee.abi.data.domain.source.bizmeta.AbstractBizMetaSourceDomain;
import com.kingdee.abi.util.IntegratedHelper;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 数据中心数据源的领域：数据中心可否使用（数据库管理权限），应用所在数据库的类型
 */
public class ERPCloudDBCenterDomain extends AbstractBizMetaSourceDomain {

    public boolean checkDBCenterPermission(UserContext userContext) {
        return IntegratedHelper.checkDBManagePermission(userContext);
    }

    public String getDBType(String appNumber) {
        // Reads only the first row; an unknown app number gives null, which is reported as an
        // error instead of being routed.
        String[] route = DB.query(DBRoute.meta, "SELECT FDBROUTE FROM T_META_BIZAPP WHERE FNUMBER = ?", new Object[]{appNumber},
                rs -> rs.next() ? new String[]{rs.getString(1)} : null);
        if (route == null) {
            throw new IntegratedRuntimeException("app " + appNumber + " does not exist");
        }
        // Returns the enum name of the database type behind that route.
        return DB.getDBType(DBRoute.of(route[0])).name();
    }
}
