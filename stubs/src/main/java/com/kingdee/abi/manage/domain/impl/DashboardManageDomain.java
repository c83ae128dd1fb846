// Stand-in for the engine's dashboard management on T_ABI_THEME: the source dashboard of a publish (its tag), of an
// e-mail push or of a light-app push (their theme), and the save of a dashboard (a new id when it has none; times not
// given are now).
package com.kingdee.abi.manage.domain.impl;

import java.sql.SQLException;
import java.sql.Timestamp;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.manage.dao.impl.ThemeDaoImpl;
import com.kingdee.abi.manage.exception.ThemeManagementException;
import com.kingdee.abi.manage.model.ThemePO;
import com.kingdee.abi.manage.model.ThemeVO;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.util.StringUtils;

public class DashboardManageDomain {
	private final IDBExecutor dbExecutor;

	public DashboardManageDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, IScheduleEngine scheduleEngine) {
		this.dbExecutor = dbExecutor;
	}

	public ThemeVO getPublishSourceTheme(String publishId) throws AbstractIntegratedException, SQLException, ThemeManagementException {
		return loadSourceTheme("SELECT FTAGID FROM T_ABI_PUBLISH WHERE FID = ?", publishId);
	}

	public ThemeVO getSourceThemeByEmailConfigID(String configId) throws AbstractIntegratedException, SQLException, ThemeManagementException {
		return loadSourceTheme("SELECT FTHEMEID FROM T_ABI_PUB_EMAIL_CONF WHERE FID = ?", configId);
	}

	public ThemeVO getTimePushSourceTheme(String configId) throws AbstractIntegratedException, SQLException, ThemeManagementException {
		return loadSourceTheme("SELECT FTHEMEID FROM T_ABI_PUSH_CONFIG_INFO WHERE FID = ?", configId);
	}

	private ThemeVO loadSourceTheme(String sql, String id) throws AbstractIntegratedException, SQLException, ThemeManagementException {
		String themeId = dbExecutor.query(sql, new Object[] { id }, rs -> rs.next() ? rs.getString(1) : null);
		ThemeVO themeVO = themeId == null ? null : new ThemeDaoImpl(dbExecutor).loadThemeById(themeId);
		if (themeVO == null) {
			throw new ThemeManagementException("source theme not found: " + id, null, 2400001);
		}
		return themeVO;
	}

	public String saveOrUpdateTheme(ThemePO themePO) throws AbstractIntegratedException, SQLException {
		String themeId = themePO.getThemeID();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Timestamp createTime = themePO.getCreateTime() == null ? now : new Timestamp(themePO.getCreateTime().getTime());
		Timestamp updateTime = themePO.getUpdateTime() == null ? now : new Timestamp(themePO.getUpdateTime().getTime());
		if (StringUtils.isNotBlank(themeId) && new ThemeDaoImpl(dbExecutor).loadThemeById(themeId) != null) {
			dbExecutor.execute("UPDATE T_ABI_THEME SET FNAME = ?, FTYPE = ?, FTHEMEGROUPID = ?, FDESCRIPTION = ?, FUPDATETIME = ? WHERE FID = ?",
					new Object[] { themePO.getThemeName(), themePO.getThemeType(), themePO.getGroupID(), themePO.getDescription(), updateTime, themeId });
			return themeId;
		}
		themeId = StringUtils.isNotBlank(themeId) ? themeId : dbExecutor.genUUID();
		dbExecutor.execute("INSERT INTO T_ABI_THEME (FID, FNAME, FTYPE, FUSERID, FTHEMEGROUPID, FDESCRIPTION, FSPACEID, FCREATETIME, FUPDATETIME)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { themeId, themePO.getThemeName(), themePO.getThemeType(), themePO.getUserID(),
						themePO.getGroupID(), themePO.getDescription(), themePO.getSpaceId(), createTime, updateTime });
		return themeId;
	}
}
