// Stand-in for the engine's extraction context of a subject (a row of T_ABI_THEME): the theme, the filters handed in
// from outside, and the call-back the caller wants at the end of the preparation.
package com.kingdee.abi.preparedata.preparedatacontext;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.preparedata.exception.SubjectNotFoundPrepareDataException;
import com.kingdee.abi.preparedata.handler.subject.ICustomPrepareDataCallBack;

public class SubjectPrepareDataContext extends AbstractPrepareDataContext {
	private String themeId;

	private boolean saveMode;

	private List<Map<String, Object>> outsideEntityFilters;

	private ICustomPrepareDataCallBack customPrepareDataCallBack;

	public String getThemeId() {
		return themeId;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	public void setSaveMode(boolean saveMode) {
		this.saveMode = saveMode;
	}

	public void setOutsideEntityFilters(List<Map<String, Object>> outsideEntityFilters) {
		this.outsideEntityFilters = outsideEntityFilters;
	}

	public ICustomPrepareDataCallBack getCustomPrepareDataCallBack() {
		return customPrepareDataCallBack;
	}

	public void setCustomPrepareDataCallBack(ICustomPrepareDataCallBack customPrepareDataCallBack) {
		this.customPrepareDataCallBack = customPrepareDataCallBack;
	}

	@Override
	public void checkSource() throws AbstractException, SQLException {
		if (!getDBExecutor().query("SELECT 1 FROM T_ABI_THEME WHERE FID = ?", new Object[] { themeId }, rs -> rs.next())) {
			throw new SubjectNotFoundPrepareDataException("subject not found: " + themeId);
		}
	}
}
