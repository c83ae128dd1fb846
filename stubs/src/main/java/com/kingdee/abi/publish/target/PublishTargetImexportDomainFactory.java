// Stand-in for the engine's registry of publish-target import/export domains by publish type; creates one for a request.
package com.kingdee.abi.publish.target;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.schedule.IScheduleEngine;

public class PublishTargetImexportDomainFactory {
	private static final Map<Integer, Class<? extends AbstractPublishTargetImexportDomain>> DOMAINS = new ConcurrentHashMap<>();

	public static void registPublishTargetDomain(int publishType, Class<? extends AbstractPublishTargetImexportDomain> domainClass) {
		DOMAINS.put(publishType, domainClass);
	}

	public static AbstractPublishTargetImexportDomain getPublishTargetDomain(int publishType, UserContext userContext, ITransactionManagement tx,
			IDBExecutor dbExecutor, IScheduleEngine scheduleEngine) throws ReflectiveOperationException {
		return DOMAINS.get(publishType).getConstructor(UserContext.class, ITransactionManagement.class, IDBExecutor.class, IScheduleEngine.class)
				.newInstance(userContext, tx, dbExecutor, scheduleEngine);
	}
}
