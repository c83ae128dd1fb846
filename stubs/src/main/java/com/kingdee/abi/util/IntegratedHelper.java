// Stand-in for the engine's bridge to the platform's users: the one current user of the request context;
// the management permissions follow that user's admin flag, the system property abi.user.admin. The platform's preset
// user (owner of the shipped samples) has the id 1. Form names come from the platform's entity metadata.
package com.kingdee.abi.util;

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

	public static boolean checkFontLibPermission(UserContext userContext) {
		return isAdmin(userContext);
	}

	public static boolean checkDBManagePermission(UserContext userContext) {
		return isAdmin(userContext);
	}

	public static boolean checkMacroPermission(UserContext userContext) {
		return isAdmin(userContext);
	}

	private static boolean isAdmin(UserContext userContext) {
		if (userContext == null) {
			throw new IllegalStateException("no user context");
		}
		return RequestContext.get().getUserId().equals(userContext.getUserId()) && Boolean.getBoolean("abi.user.admin");
	}
}
