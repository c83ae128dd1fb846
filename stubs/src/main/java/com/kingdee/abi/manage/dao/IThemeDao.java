// Stand-in for the engine's theme store.
package com.kingdee.abi.manage.dao;

import java.sql.SQLException;
import java.util.List;

import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.manage.model.ThemeVO;

public interface IThemeDao {
	ThemeVO loadThemeById(String themeId) throws AbstractIntegratedException, SQLException;

	List<ThemeVO> loadThemeByIds(List<String> themeIds) throws AbstractIntegratedException, SQLException;
}
