// Stand-in for the engine's registry of the pinned-tab domains by path type; none for a type not registered.
package com.kingdee.abi.workbench.domain;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.workbench.model.RefPathType;

public class WorkbenchPinTabDomainFactory {
	private static final Map<RefPathType, Class<? extends AbstractPinTabDomain>> DOMAINS = new ConcurrentHashMap<>();

	public static void register(RefPathType pathType, Class<? extends AbstractPinTabDomain> domainClass) {
		DOMAINS.put(pathType, domainClass);
	}

	public static AbstractPinTabDomain newPinTabDomain(UserContext userContext, IDBExecutor dbExecutor, ITransactionManagement tx, RefPathType pathType) {
		return WorkbenchDomainCreator.create(DOMAINS.get(pathType), userContext, dbExecutor, tx);
	}
}
