// Stand-in for the engine's macro DAO: macros live in T_ABI_MACRO.
package com.kingdee.abi.macro.dao;

import java.sql.SQLException;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.macro.model.vo.Macro;

public class MacroManageDao {
	private final IDBExecutor dbExecutor;

	public MacroManageDao(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public Macro loadMacro(String macroId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FNAME, FCONTENT FROM T_ABI_MACRO WHERE FID=?", new Object[] { macroId }, rs -> {
			if (!rs.next()) {
				return null;
			}
			Macro macro = new Macro();
			macro.setName(rs.getString("FNAME"));
			macro.setContent(rs.getString("FCONTENT"));
			return macro;
		});
	}

	public String saveMacro(Macro macro, String creatorId) throws AbstractIntegratedException, SQLException {
		String id = dbExecutor.genUUID();
		dbExecutor.execute("INSERT INTO T_ABI_MACRO (FID, FNAME, FCONTENT, FCREATORID) VALUES (?, ?, ?, ?)",
				new Object[] { id, macro.getName(), macro.getContent(), creatorId });
		return id;
	}
}
