// Stand-in for the engine's bridge to the platform's users: the one current user of the request context, whose
// roles are the setting abi.user.roles (comma-separated role ids); the administrator role and the management
// permissions follow that user's admin flag, the system property abi.user.admin. The platform's preset user (owner of
// the shipped samples) has the id 1; every other user is a normal user. Form names come from the platform's entity
// metadata, a form's full path is its app's cloud and app names.
package com.kingdee.abi.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.IntegratedRuntimeException;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;

public class IntegratedHelper {
	private static final String PRESET_USER_ID = "1";

	public static String getPresetUserId() {
		return PRESET_USER_ID;
	}

	public static boolean isNormalUser(String userId) {
		return userId != null && !PRESET_USER_ID.equals(userId);
	}

	public static String getUserName(String userId) {
		RequestContext requestContext = RequestContext.get();
		return requestContext.getUserId().equals(userId) ? requestContext.getUserName() : null;
	}

	/**
	 * Name and user name of each user; only the current user is known.
	 */
	public static Map<String, Map<String, Object>> getUserAndName(List<Long> userIds) {
		Map<String, Map<String, Object>> userAndName = new HashMap<>();
		for (Long userId : userIds) {
			Map<String, Object> names = new HashMap<>();
			names.put("name", getUserName(String.valueOf(userId)));
			names.put("username", getUserName(String.valueOf(userId)));
			userAndName.put(String.valueOf(userId), names);
		}
		return userAndName;
	}

	public static String formatDateTime(Date time) {
		return time == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
	}

	public static String queryFormFullPath(String formNumber) {
		String fullPath = DB.query(DBRoute.meta, "SELECT C.FNAME, A.FNAME FROM T_META_ENTITY E JOIN T_META_BIZAPP A ON A.FID = E.FAPPID"
				+ " LEFT JOIN T_META_BIZCLOUD C ON C.FID = A.FCLOUDID WHERE E.FNUMBER = ?", new Object[] { formNumber },
				rs -> rs.next() ? rs.getString(1) + "/" + rs.getString(2) : null);
		if (fullPath == null) {
			throw new IntegratedRuntimeException("form " + formNumber + " does not exist");
		}
		return fullPath;
	}

	public static String queryFormDisplayName(String formNumber) {
		try {
			return EntityMetadataCache.getDataEntityType(formNumber).getDisplayName().getLocaleValue();
		} catch (RuntimeException e) {
			throw new IntegratedRuntimeException(e.getMessage());
		}
	}

	public static List<String> getUserNames(List<String> userIds) {
		List<String> userNames = new ArrayList<>();
		for (String userId : userIds) {
			String userName = getUserName(userId);
			if (userName != null) {
				userNames.add(userName);
			}
		}
		return userNames;
	}

	public static List<String> getUserIdsByRoleId(String roleId) {
		return getRoleName(roleId) == null ? Collections.emptyList() : Collections.singletonList(RequestContext.get().getUserId());
	}

	public static Set<String> getUserRoleIds() {
		return getUserRoleIds(RequestContext.get().getUserId());
	}

	public static Set<String> getUserRoleIds(String userId) {
		Set<String> roleIds = new HashSet<>();
		String roles = System.getProperty("abi.user.roles", "");
		if (RequestContext.get().getUserId().equals(userId) && !roles.trim().isEmpty()) {
			roleIds.addAll(Arrays.asList(roles.trim().split("\\s*,\\s*")));
		}
		return roleIds;
	}

	public static String getRoleName(String roleId) {
		List<String> roleIds = Arrays.asList(System.getProperty("abi.user.roles", "").split(","));
		return roleId != null && !roleId.isEmpty() && roleIds.contains(roleId) ? roleId : null;
	}

	public static boolean isCurrentUserInQingAdminRole() {
		return Boolean.getBoolean("abi.user.admin");
	}

	public static boolean checkFontLibPermission(UserContext userContext) {
		return isAdmin(userContext);
	}

	public static boolean checkDBManagePermission(UserContext userContext) {
		return isAdmin(userContext);
	}

	public static boolean checkMacroPermission(UserContext userContext) {
		return isAdmin(userContext);
	}

	public static boolean checkLappManagePermission(UserContext userContext) {
		return isAdmin(userContext);
	}

	private static boolean isAdmin(UserContext userContext) {
		if (userContext == null) {
			throw new IllegalStateException("no user context");
		}
		return RequestContext.get().getUserId().equals(userContext.getUserId()) && isCurrentUserInQingAdminRole();
	}
}
