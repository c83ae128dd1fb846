// Stand-in for the engine's creation of the handler of a workbench reference type: dashboard references (_dsb) go to
// the dashboard handler, the others to the analysis one; a type whose handler is not registered is refused.
package com.kingdee.abi.workbench.reference;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.workbench.exception.UnsupportedPublishTypeException;
import com.kingdee.abi.workbench.model.RefHandlerType;
import com.kingdee.abi.workbench.model.RefTypeEnum;

public class RefHandlerCreator {
	public static IRefHandler getRefHandler(UserContext userContext, IDBExecutor dbExecutor, ITransactionManagement tx, RefTypeEnum refType)
			throws AbstractException {
		RefHandlerType handlerType = refType.name().endsWith("_dsb") ? RefHandlerType.dashboard : RefHandlerType.qing;
		Class<? extends IRefHandler> handlerClass = RefHandlerFactory.getHandlerClass(handlerType);
		if (handlerClass == null) {
			throw new UnsupportedPublishTypeException();
		}
		try {
			return handlerClass.getConstructor(UserContext.class, IDBExecutor.class, ITransactionManagement.class, RefTypeEnum.class)
					.newInstance(userContext, dbExecutor, tx, refType);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
