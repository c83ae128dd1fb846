// Stand-in for the engine's error states of an entity, each with its message template (%s: the detail).
package com.kingdee.abi.data.model.designtime;

import com.kingdee.abi.common.context.UserContext;

public enum EntityErrorState {
	TABLENOTEXIST("表不存在%s"),
	NOTEXISTUSERAUTHORITY("没有权限%s"),
	DATA_CENTER_APP_ERROR("应用不可用%s"),
	SUPER_QUERY_NO_SCHEMA_PERM("没有模式“%s”的权限"),
	SUPER_QUERY_TABLE_NOT_FOUND("模式“%s”中找不到表"),
	SUPER_QUERY_NOT_DEPLOY("超级查询服务未部署%s");

	private final String template;

	EntityErrorState(String template) {
		this.template = template;
	}

	public String getI18n(UserContext userContext) {
		return template;
	}
}
