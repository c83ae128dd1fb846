// Stand-in for the private light-app server's data centres: records kept in T_ABI_LAPP_SERVER_DATACENTER through the
// current thread's DB executor.
package com.kingdee.abi.lightapp.service.impl;

import java.sql.SQLException;

import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.lightapp.context.ContextManager;
import com.kingdee.abi.lightapp.model.analysis.ProductType;
import com.kingdee.abi.lightapp.model.datacenter.DatacenterDO;

public class DatacenterServiceImpl {
	public DatacenterDO findByDatacenterUUID(String datacenterUUID) {
		try {
			return ContextManager.getCurrentDBExecutor().query(
					"SELECT FPRODUCTTYPE, FACCOUNTNAME FROM T_ABI_LAPP_SERVER_DATACENTER WHERE FDATACENTERUUID = ?", new Object[] { datacenterUUID },
					rs -> {
						if (!rs.next()) {
							return null;
						}
						DatacenterDO datacenterDO = new DatacenterDO();
						datacenterDO.setDatacenterUUID(datacenterUUID);
						datacenterDO.setProductType(ProductType.fromPersistance(rs.getString(1)));
						datacenterDO.setAccountName(rs.getString(2));
						return datacenterDO;
					});
		} catch (AbstractIntegratedException | SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public void saveDatacenter(DatacenterDO datacenterDO) throws AbstractIntegratedException, SQLException {
		ContextManager.getCurrentDBExecutor().execute(
				"INSERT INTO T_ABI_LAPP_SERVER_DATACENTER (FDATACENTERUUID, FPRODUCTTYPE, FACCOUNTNAME) VALUES (?, ?, ?)",
				new Object[] { datacenterDO.getDatacenterUUID(), datacenterDO.getProductType().toPersistance(), datacenterDO.getAccountName() });
	}
}
