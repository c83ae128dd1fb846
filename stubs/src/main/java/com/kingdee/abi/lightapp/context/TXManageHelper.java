// Stand-in for the private light-app server's transactions: those of the current thread's transaction manager.
package com.kingdee.abi.lightapp.context;

public class TXManageHelper {
	public static void beginRequired() {
		ContextManager.getCurrentTransactionManagement().beginRequired();
	}

	public static void markRollback() {
		ContextManager.getCurrentTransactionManagement().markRollback();
	}

	public static void end() {
		ContextManager.getCurrentTransactionManagement().end();
	}
}
