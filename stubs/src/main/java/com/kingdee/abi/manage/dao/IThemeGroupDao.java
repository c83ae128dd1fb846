// Stand-in for the engine's theme group store.
package com.kingdee.abi.manage.dao;

import java.sql.SQLException;
import java.util.List;

import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.manage.model.ThemeGroupVO;

public interface IThemeGroupDao {
	ThemeGroupVO loadThemeGroupByGroupId(String groupId) throws AbstractIntegratedException, SQLException;

	List<ThemeGroupVO> loadThemeGroupByGroupIds(List<String> groupIds) throws AbstractIntegratedException, SQLException;
}
