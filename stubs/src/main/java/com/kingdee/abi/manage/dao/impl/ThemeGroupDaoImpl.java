// Stand-in for the engine's theme group store on T_ABI_THEME_GROUP.
package com.kingdee.abi.manage.dao.impl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.manage.dao.IThemeGroupDao;
import com.kingdee.abi.manage.model.ThemeGroupVO;
import com.kingdee.abi.util.SqlUtil;

public class ThemeGroupDaoImpl implements IThemeGroupDao {
	private final IDBExecutor dbExecutor;

	public ThemeGroupDaoImpl(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	@Override
	public ThemeGroupVO loadThemeGroupByGroupId(String groupId) throws AbstractIntegratedException, SQLException {
		List<ThemeGroupVO> groups = loadThemeGroupByGroupIds(Collections.singletonList(groupId));
		return groups.isEmpty() ? null : groups.get(0);
	}

	@Override
	public List<ThemeGroupVO> loadThemeGroupByGroupIds(List<String> groupIds) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query(SqlUtil.appendInCondition("SELECT FID, FSPACEID FROM T_ABI_THEME_GROUP WHERE FID IN ", groupIds.size()),
				groupIds.toArray(), rs -> {
					List<ThemeGroupVO> groups = new ArrayList<>();
					while (rs.next()) {
						ThemeGroupVO group = new ThemeGroupVO();
						group.setThemeGroupID(rs.getString("FID"));
						group.setSpaceId(rs.getString("FSPACEID"));
						groups.add(group);
					}
					return groups;
				});
	}
}
