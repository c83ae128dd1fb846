// Stand-in for the engine's extraction context of a subject (a row of T_ABI_THEME).
package com.kingdee.abi.preparedata.preparedatacontext;

import java.sql.SQLException;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.preparedata.exception.SubjectNotFoundPrepareDataException;

public class SubjectPrepareDataContext extends AbstractPrepareDataContext {
	private String themeId;

	private boolean saveMode;

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	public void setSaveMode(boolean saveMode) {
		this.saveMode = saveMode;
	}

	@Override
	public void checkSource() throws AbstractException, SQLException {
		if (!getDBExecutor().query("SELECT 1 FROM T_ABI_THEME WHERE FID = ?", new Object[] { themeId }, rs -> rs.next())) {
			throw new SubjectNotFoundPrepareDataException("subject not found: " + themeId);
		}
	}
}
