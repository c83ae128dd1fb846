// Stand-in for the engine's transaction manager interface.
package com.kingdee.abi.common.dao;

public interface ITransactionManagement {
	void beginRequired();

	boolean isInTX();

	void markRollback();

	void end();
}
