/*
 * Publish-target domain for cards, registered under code 5 by CardService.regist. Beyond passing
 * its four collaborators to the base class, it adds only a per-instance cache of data source
 * creators keyed by tag. The cache uses the same lazy scheme as CardDomain, so each tag asks
 * DataSourceCreatorFactory at most once per instance unless the factory returns null.
 */
package kd.bos.mservice.abi.publish.card;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.datasource.DataSourceCreatorFactory;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.publish.target.card.domain.AbstractCardPublishTargetDomain;
import com.kingdee.abi.schedule.IScheduleEngine;

import java.util.HashMap;
import java.util.Map;

public class CardPublishTargetDomain extends AbstractCardPublishTargetDomain
{
	/**
	 * Cache filled on first request for each tag. It lives as long as this domain instance.
	 */
	private Map<String, AbstractDomain.IDataSourceCreator> dataSourceCreatorMap = new HashMap<>();
	@Override
	protected AbstractDomain.IDataSourceCreator getDataSourceCreator(String tag)
	{
		AbstractDomain.IDataSourceCreator dataSourceCreator = dataSourceCreatorMap.get(tag);
		// Missing or null entry: create through the factory with the current user context and
		// remember it.
		if (dataSourceCreator == null)
		{
			dataSourceCreator = DataSourceCreatorFactory.getDataSourceCreator(userContext, tag);
			dataSourceCreatorMap.put(tag, dataSourceCreator);
		}
		
		return dataSourceCreator;
	}
	
	public CardPublishTargetDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, IScheduleEngine scheduleEngine)
	{
		super(userContext, tx, dbExecutor, scheduleEngine);
	}
}
