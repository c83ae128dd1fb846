// Stand-in for the engine's DAO of published bills: a published bill is a row of T_ABI_PUBLISH_BILL under its publish
// id, with the control key of its form's data, the file of the data it carries, when that data was extracted, and the
// filter it was published with.
package com.kingdee.abi.publish.dao;

import java.sql.SQLException;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.model.BillModel;

public class BillManagerDao {
	private final IDBExecutor dbExecutor;

	public BillManagerDao(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public BillModel findBillByPublishId(String publishId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FCTRKEY, FQSFILENAME, FEXTRACTDATATIME FROM T_ABI_PUBLISH_BILL WHERE FPUBLISHID = ?", new Object[] { publishId },
				rs -> rs.next() ? new BillModel(rs.getString(1), rs.getString(2), rs.getTimestamp(3)) : null);
	}

	public byte[] loadFilterContent(String publishId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FFILTERCONTENT FROM T_ABI_PUBLISH_BILL WHERE FPUBLISHID = ?", new Object[] { publishId },
				rs -> rs.next() ? rs.getBytes(1) : null);
	}
}
