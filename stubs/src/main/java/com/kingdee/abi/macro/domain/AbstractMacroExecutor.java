// Stand-in for the engine's macro executor: runs a stored macro's SQL on the subclass's DB executor.
package com.kingdee.abi.macro.domain;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.macro.dao.MacroManageDao;
import com.kingdee.abi.macro.model.vo.Macro;

public abstract class AbstractMacroExecutor {
	protected abstract IDBExecutor getDBExecutor();

	public List<Object> execute(String macroId) throws AbstractIntegratedException, SQLException {
		Macro macro = new MacroManageDao(getDBExecutor()).loadMacro(macroId);
		if (macro == null) {
			throw new IllegalArgumentException("macro not found: " + macroId);
		}
		return getDBExecutor().query(macro.getContent(), null, rs -> {
			List<Object> values = new ArrayList<>();
			while (rs.next()) {
				values.add(rs.getObject(1));
			}
			return values;
		});
	}
}
