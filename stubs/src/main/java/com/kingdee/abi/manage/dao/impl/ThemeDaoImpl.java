// Stand-in for the engine's theme store on T_ABI_THEME and T_ABI_THEME_GROUP.
package com.kingdee.abi.manage.dao.impl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.manage.dao.IThemeDao;
import com.kingdee.abi.manage.model.ThemeVO;
import com.kingdee.abi.util.SqlUtil;

public class ThemeDaoImpl implements IThemeDao {
	private final IDBExecutor dbExecutor;

	public ThemeDaoImpl(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	@Override
	public ThemeVO loadThemeById(String themeId) throws AbstractIntegratedException, SQLException {
		List<ThemeVO> themes = loadThemeByIds(Collections.singletonList(themeId));
		return themes.isEmpty() ? null : themes.get(0);
	}

	@Override
	public List<ThemeVO> loadThemeByIds(List<String> themeIds) throws AbstractIntegratedException, SQLException {
		String sql = "SELECT T.FID, T.FNAME, T.FTYPE, T.FDESCRIPTION, T.FSPACEID, T.FTHEMEGROUPID, G.FNAME AS FGROUPNAME FROM T_ABI_THEME T"
				+ " LEFT JOIN T_ABI_THEME_GROUP G ON G.FID = T.FTHEMEGROUPID WHERE T.FID IN ";
		return dbExecutor.query(SqlUtil.appendInCondition(sql, themeIds.size()), themeIds.toArray(), rs -> {
			List<ThemeVO> themes = new ArrayList<>();
			while (rs.next()) {
				ThemeVO themeVO = new ThemeVO();
				themeVO.setThemeID(rs.getString("FID"));
				themeVO.setThemeName(rs.getString("FNAME"));
				themeVO.setThemeType(rs.getString("FTYPE"));
				themeVO.setDescription(rs.getString("FDESCRIPTION"));
				themeVO.setSpaceId(rs.getString("FSPACEID"));
				themeVO.setThemeGroupID(rs.getString("FTHEMEGROUPID"));
				themeVO.setThemeGroupName(rs.getString("FGROUPNAME"));
				themes.add(themeVO);
			}
			return themes;
		});
	}
}
