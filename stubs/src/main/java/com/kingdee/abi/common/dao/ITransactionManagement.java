// Stand-in for the engine's transaction manager interface.
package com.kingdee.abi.common.dao;

public interface ITransactionManagement {
	void beginRequired();

	void markRollback();

	void end();
}
