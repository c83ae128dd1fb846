// Stand-in for the engine's registry of publish manage domains by publish type; creates one for a request.
package com.kingdee.abi.publish;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.publish.domain.AbstractPublishManageDomain;
import com.kingdee.abi.schedule.IScheduleEngine;

public class PublishManageDomainFactory {
	private static final Map<Integer, Class<? extends AbstractPublishManageDomain>> DOMAINS = new ConcurrentHashMap<>();

	public static void registPublishManageDomain(int publishType, Class<? extends AbstractPublishManageDomain> domainClass) {
		DOMAINS.put(publishType, domainClass);
	}

	public static AbstractPublishManageDomain getPublishManageDomain(int publishType, UserContext userContext, ITransactionManagement tx,
			IDBExecutor dbExecutor, IScheduleEngine scheduleEngine) throws ReflectiveOperationException {
		return DOMAINS.get(publishType).getConstructor(UserContext.class, ITransactionManagement.class, IDBExecutor.class, IScheduleEngine.class)
				.newInstance(userContext, tx, dbExecutor, scheduleEngine);
	}
}
