// Stand-in for the engine's font-library service base: the host calls its hooks by name.
package com.kingdee.abi.fontlibrary.service;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;

public abstract class AbstractFontLibService implements IUserContextable {
	protected UserContext userContext;

	@Override
	public void setUserContext(UserContext userContext) {
		this.userContext = userContext;
	}

	public abstract String getPrefixPath();

	protected abstract boolean checkFontLibManagePermissionImpl();
}
