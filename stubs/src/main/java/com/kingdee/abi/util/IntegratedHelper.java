// Stand-in for the engine's bridge to the platform's users: the one current user of the request context, whose
// roles are the setting abi.user.roles (comma-separated role ids); the administrator role and the management
// permissions follow that user's admin flag, the system property abi.user.admin. The platform's preset user (owner of
// the shipped samples) has the id 1. Form names come from the platform's entity metadata.
package com.kingdee.abi.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.IntegratedRuntimeException;

import kd.bos.context.RequestContext;
import kd.bos.entity.EntityMetadataCache;

public class IntegratedHelper {
	private static final String PRESET_USER_ID = "1";

	public static String getPresetUserId() {
		return PRESET_USER_ID;
	}

	public static String getUserName(String userId) {
		RequestContext requestContext = RequestContext.get();
		return requestContext.getUserId().equals(userId) ? requestContext.getUserName() : null;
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
