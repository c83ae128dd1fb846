// Stand-in for the engine's theme store on T_ABI_THEME and T_ABI_THEME_GROUP.
package com.kingdee.abi.manage.dao.impl;

import java.sql.SQLException;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.manage.dao.IThemeDao;
import com.kingdee.abi.manage.model.ThemeVO;

public class ThemeDaoImpl implements IThemeDao {
	private final IDBExecutor dbExecutor;

	public ThemeDaoImpl(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	@Override
	public ThemeVO loadThemeById(String themeId) throws AbstractIntegratedException, SQLException {
		String sql = "SELECT T.FNAME, T.FTYPE, G.FNAME AS FGROUPNAME FROM T_ABI_THEME T"
				+ " LEFT JOIN T_ABI_THEME_GROUP G ON G.FID = T.FTHEMEGROUPID WHERE T.FID=?";
		return dbExecutor.query(sql, new Object[] { themeId }, rs -> {
			if (!rs.next()) {
				return null;
			}
			ThemeVO themeVO = new ThemeVO();
			themeVO.setThemeName(rs.getString("FNAME"));
			themeVO.setThemeType(rs.getString("FTYPE"));
			themeVO.setThemeGroupName(rs.getString("FGROUPNAME"));
			return themeVO;
		});
	}
}
