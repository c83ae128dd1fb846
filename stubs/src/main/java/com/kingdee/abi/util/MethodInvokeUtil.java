// Stand-in for the engine's call of a service method by name: the service is handed the user context and the
// engine's DB executor and transaction manager (on this platform the module's), then the public method of that name
// and number of arguments is called; an engine exception that it throws comes out as it is.
package com.kingdee.abi.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBAccessable;
import com.kingdee.abi.common.exception.AbstractException;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;

public class MethodInvokeUtil {
	public static Object invoke(UserContext ctx, Object service, String methodName, Object[] args) throws AbstractException {
		if (service instanceof IUserContextable) {
			((IUserContextable) service).setUserContext(ctx);
		}
		if (service instanceof IDBAccessable) {
			((IDBAccessable) service).setDBExecutor(DBExecutorImpl.getInstance());
			((IDBAccessable) service).setTx(TransactionManagementImpl.getInstance());
		}
		for (Method method : service.getClass().getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
				try {
					return method.invoke(service, args);
				} catch (InvocationTargetException e) {
					if (e.getCause() instanceof AbstractException) {
						throw (AbstractException) e.getCause();
					}
					throw new IllegalStateException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalArgumentException("no method " + methodName + " of " + args.length + " arguments in " + service.getClass().getName());
	}
}
