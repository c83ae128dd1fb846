// Stand-in for the engine's injection interface for the DB executor and the transaction manager.
package com.kingdee.abi.common.dao;

public interface IDBAccessable {
	void setDBExecutor(IDBExecutor dbExecutor);

	void setTx(ITransactionManagement tx);
}
