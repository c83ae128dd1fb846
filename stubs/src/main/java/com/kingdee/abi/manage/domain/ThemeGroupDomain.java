// Stand-in for the engine's theme groups (T_ABI_THEME_GROUP): the groups of a space that the preset user does not own,
// by name.
package com.kingdee.abi.manage.domain;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.service.AbstractInjectedService;
import com.kingdee.abi.manage.model.ThemeGroupVO;
import com.kingdee.abi.util.IntegratedHelper;

public class ThemeGroupDomain extends AbstractInjectedService {
	public List<ThemeGroupVO> listUnpresetThemeGroup(String spaceId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FID, FNAME FROM T_ABI_THEME_GROUP WHERE FSPACEID = ? AND (FUSERID IS NULL OR FUSERID <> ?) ORDER BY FNAME",
				new Object[] { spaceId, IntegratedHelper.getPresetUserId() }, rs -> {
					List<ThemeGroupVO> groups = new ArrayList<>();
					while (rs.next()) {
						ThemeGroupVO group = new ThemeGroupVO();
						group.setThemeGroupID(rs.getString("FID"));
						group.setThemeGroupName(rs.getString("FNAME"));
						group.setSpaceId(spaceId);
						groups.add(group);
					}
					return groups;
				});
	}
}
