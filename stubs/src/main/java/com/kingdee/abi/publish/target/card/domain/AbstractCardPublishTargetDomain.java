// Stand-in for the engine's card publish target: publishes a card into a group from the data source of a tag,
// made by the subclass's creator.
package com.kingdee.abi.publish.target.card.domain;

import java.sql.SQLException;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.publish.dao.PublishInfoDao;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.target.AbstractPublishTargetDomain;
import com.kingdee.abi.schedule.IScheduleEngine;

public abstract class AbstractCardPublishTargetDomain extends AbstractPublishTargetDomain {
	public static final int CARD_PUBLISH_TYPE = 5;

	protected AbstractCardPublishTargetDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, IScheduleEngine scheduleEngine) {
		super(userContext, tx, dbExecutor, scheduleEngine);
	}

	protected abstract AbstractDomain.IDataSourceCreator getDataSourceCreator(String tag);

	public PublishPO savePublish(String tag, PublishPO publishInfo) throws AbstractIntegratedException, SQLException {
		publishInfo.setId(dbExecutor.genUUID());
		publishInfo.setPublishTargetType(CARD_PUBLISH_TYPE);
		publishInfo.setSource(getDataSourceCreator(tag).getTableId());
		publishInfo.setCreatorId(userContext.getUserId());
		new PublishInfoDao(dbExecutor).savePublishInfo(publishInfo);
		return publishInfo;
	}
}
