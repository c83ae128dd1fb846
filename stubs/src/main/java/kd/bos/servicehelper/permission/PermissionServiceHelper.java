// Stand-in for the platform's permissions: the current user is an administrator when the setting abi.user.admin is on;
// an administrator holds every permission, another user a permission item on an app's entity when a row of
// T_PERM_USERENTITY grants it.
package kd.bos.servicehelper.permission;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class PermissionServiceHelper {
	public static boolean isAdminUser(long userId) {
		return RequestContext.get().getCurrUserId() == userId && Boolean.getBoolean("abi.user.admin");
	}

	public static boolean checkPermission(long userId, String appId, String entityNumber, String permItem) {
		if (isAdminUser(userId)) {
			return true;
		}
		return DB.query(DBRoute.meta, "SELECT 1 FROM T_PERM_USERENTITY WHERE FUSERID = ? AND FAPPID = ? AND FENTITYNUMBER = ? AND FPERMITEM = ?",
				new Object[] { String.valueOf(userId), appId, entityNumber, permItem }, rs -> rs.next());
	}
}
