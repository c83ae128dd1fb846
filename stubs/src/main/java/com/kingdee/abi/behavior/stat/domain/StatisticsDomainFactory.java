// Stand-in for the engine's statistics factory: creates the statistics domain class that the plug-in declares, or none.
package com.kingdee.abi.behavior.stat.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;

public class StatisticsDomainFactory {
	public static IStatisticsDomain createDomain(UserContext userContext, IDBExecutor dbExecutor, ITransactionManagement tx)
			throws ReflectiveOperationException {
		Class<? extends AbstractStatisticsDomain> domainClass = CustomStrategyRegistrar.getDomainClass(AbstractStatisticsDomain.class);
		if (domainClass == null) {
			return null;
		}
		return domainClass.getConstructor(UserContext.class, IDBExecutor.class, ITransactionManagement.class)
				.newInstance(userContext, dbExecutor, tx);
	}
}
