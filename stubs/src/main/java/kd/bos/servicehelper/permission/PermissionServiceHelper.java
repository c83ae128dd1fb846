// Stand-in for the platform's permissions: the current user is an administrator when the setting abi.user.admin is on.
package kd.bos.servicehelper.permission;

import kd.bos.context.RequestContext;

public class PermissionServiceHelper {
	public static boolean isAdminUser(long userId) {
		return RequestContext.get().getCurrUserId() == userId && Boolean.getBoolean("abi.user.admin");
	}
}
