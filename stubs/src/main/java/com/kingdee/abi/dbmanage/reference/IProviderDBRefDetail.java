// Stand-in for the engine's provider of reference details; the engine injects context and DB access first.
package com.kingdee.abi.dbmanage.reference;

import java.sql.SQLException;
import java.util.List;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.dao.IDBAccessable;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.dbmanage.model.DBRefInfo;
import com.kingdee.abi.dbmanage.model.DBRefInfoVO;

public interface IProviderDBRefDetail extends IUserContextable, IDBAccessable {
	List<DBRefInfoVO> getDBRefDetail(DBRefInfo dbRefInfo) throws AbstractIntegratedException, SQLException;
}
