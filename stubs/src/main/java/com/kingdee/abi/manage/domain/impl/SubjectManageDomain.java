// Stand-in for the engine's theme management: reads themes from T_ABI_THEME; a theme of the preset user is preset;
// a theme's model is loaded from its prepared data.
package com.kingdee.abi.manage.domain.impl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import com.kingdee.abi.common.cache.ThemeDataSource;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.data.exception.SubjectDataModelingException;
import com.kingdee.abi.data.model.designtime.Box;
import com.kingdee.abi.manage.exception.EncryptedLicenseCheckException;
import com.kingdee.abi.manage.model.ThemePO;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.util.IntegratedHelper;

public class SubjectManageDomain {
	private final IDBExecutor dbExecutor;

	public SubjectManageDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, IScheduleEngine scheduleEngine) {
		this.dbExecutor = dbExecutor;
	}

	public List<ThemePO> getThemeList(Set<String> themeIds) throws AbstractIntegratedException, SQLException {
		String sql = "SELECT FID, FUSERID FROM T_ABI_THEME WHERE FID IN (" + String.join(",", Collections.nCopies(themeIds.size(), "?")) + ")";
		String presetUserId = IntegratedHelper.getPresetUserId();
		return dbExecutor.query(sql, themeIds.toArray(), rs -> {
			List<ThemePO> themes = new ArrayList<>();
			while (rs.next()) {
				themes.add(new ThemePO(rs.getString("FID"), presetUserId.equals(rs.getString("FUSERID"))));
			}
			return themes;
		});
	}

	public Box loadModel(String themeId) throws SubjectDataModelingException, EncryptedLicenseCheckException {
		ThemeDataSource dataSource = new ThemeDataSource(themeId);
		if (!dataSource.exists()) {
			throw new SubjectDataModelingException("theme not found: " + themeId);
		}
		return dataSource.getBoxModel();
	}

	public Box loadModel(String spaceId, String themeId) throws SubjectDataModelingException, EncryptedLicenseCheckException {
		Box box = loadModel(themeId);
		if (!new ThemeDataSource(themeId).getSpaceId().equals(spaceId)) {
			throw new SubjectDataModelingException("theme " + themeId + " is not in space " + spaceId);
		}
		return box;
	}
}
