// Stand-in for the private light-app server's context of the current thread: the DB executor and transaction manager
// it works with, and the request context; removed when the request ends.
package com.kingdee.abi.lightapp.context;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;

public class ContextManager {
	private static final ThreadLocal<IDBExecutor> DB_EXECUTOR = new ThreadLocal<>();

	private static final ThreadLocal<ITransactionManagement> TX = new ThreadLocal<>();

	private static final ThreadLocal<LappContext> CONTEXT = new ThreadLocal<>();

	public static void setCurrentDBExecutor(IDBExecutor dbExecutor) {
		DB_EXECUTOR.set(dbExecutor);
	}

	public static IDBExecutor getCurrentDBExecutor() {
		return DB_EXECUTOR.get();
	}

	public static void setCurrentTransactionManagement(ITransactionManagement tx) {
		TX.set(tx);
	}

	public static ITransactionManagement getCurrentTransactionManagement() {
		return TX.get();
	}

	public static void set(LappContext context) {
		CONTEXT.set(context);
	}

	public static void remove() {
		DB_EXECUTOR.remove();
		TX.remove();
		CONTEXT.remove();
	}
}
