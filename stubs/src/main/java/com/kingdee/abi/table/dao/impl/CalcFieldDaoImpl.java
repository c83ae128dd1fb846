// Stand-in for the engine's store of calculated fields: the rows of T_ABI_CALC_FIELD, by table (resource) id.
package com.kingdee.abi.table.dao.impl;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.data.model.designtime.CalcField;
import com.kingdee.abi.data.model.designtime.DesigningDataType;

public class CalcFieldDaoImpl {
	private final IDBExecutor dbExecutor;

	public CalcFieldDaoImpl(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public List<CalcField> queryByResourceId(String tableId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FTABLEID, FSUBTABLENAME, FNAME, FTYPE, FFORMULA, FBIZDESC, FCREATETIME, FMODIFYTIME FROM T_ABI_CALC_FIELD"
				+ " WHERE FTABLEID = ? ORDER BY FCREATETIME, FNAME", new Object[] { tableId }, rs -> {
					List<CalcField> fields = new ArrayList<>();
					while (rs.next()) {
						CalcField field = new CalcField();
						field.setTableId(rs.getString("FTABLEID"));
						field.setSubTableName(rs.getString("FSUBTABLENAME"));
						field.setName(rs.getString("FNAME"));
						field.setType(DesigningDataType.valueOf(rs.getString("FTYPE")));
						field.setFormula(rs.getString("FFORMULA"));
						field.setBizDesc(rs.getString("FBIZDESC"));
						field.setCreateTime(rs.getTimestamp("FCREATETIME"));
						field.setModifiedTime(rs.getTimestamp("FMODIFYTIME"));
						fields.add(field);
					}
					return fields;
				});
	}

	public void addCalcField(String tableId, CalcField field) throws AbstractIntegratedException, SQLException {
		dbExecutor.execute("INSERT INTO T_ABI_CALC_FIELD (FID, FTABLEID, FSUBTABLENAME, FNAME, FTYPE, FFORMULA, FBIZDESC, FCREATETIME, FMODIFYTIME)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { dbExecutor.genUUID(), tableId, field.getSubTableName(), field.getName(),
						field.getType().name(), field.getFormula(), field.getBizDesc(), new Timestamp(field.getCreateTime().getTime()),
						new Timestamp(field.getModifiedTime().getTime()) });
	}
}
