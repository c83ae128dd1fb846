// Stand-in for the engine's card manage domain: card groups, card publishes and a card's data source through the
// subclass's creator; the home-page id/path switches are the subclass's.
package com.kingdee.abi.publish.target.card.domain;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.exception.IntegratedRuntimeException;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.publish.dao.PublishInfoDao;
import com.kingdee.abi.publish.domain.AbstractPublishManageDomain;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.target.card.dao.PublishCardDao;
import com.kingdee.abi.publish.target.card.exception.CardException;
import com.kingdee.abi.publish.target.card.model.CardGroupVO;
import com.kingdee.abi.schedule.IScheduleEngine;

public abstract class AbstractCardManageDomain extends AbstractPublishManageDomain {
	private PublishCardDao publishCardDao;

	protected AbstractCardManageDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, IScheduleEngine scheduleEngine) {
		super(userContext, tx, dbExecutor, scheduleEngine);
	}

	protected abstract AbstractDomain.IDataSourceCreator getDataSourceCreator(String tag);

	protected abstract String getUserName(String userId) throws CardException, IntegratedRuntimeException;

	public abstract String switchHomepageCardIdToPath(String jsonContent);

	public abstract String switchHomepageCardPathToId(String jsonContent);

	protected PublishCardDao getPublishCardDao() {
		if (publishCardDao == null) {
			publishCardDao = new PublishCardDao(dbExecutor);
		}
		return publishCardDao;
	}

	protected PublishPO loadPublishInfo(String publishId) throws AbstractIntegratedException, SQLException {
		return new PublishInfoDao(dbExecutor).getPublishInfoByInfoId(publishId);
	}

	// The stand-in lists the user's own groups, whatever the options.
	protected List<CardGroupVO> loadGroups(String userId, boolean option1, boolean option2, boolean option3)
			throws AbstractIntegratedException, SQLException {
		return getPublishCardDao().loadGroupsByCreator(userId);
	}

	public String saveGroup(String groupName, String spaceId) throws AbstractIntegratedException, SQLException {
		String groupId = dbExecutor.genUUID();
		getPublishCardDao().saveGroup(groupId, groupName, spaceId, userContext.getUserId());
		return groupId;
	}

	public Map<String, String> loadDataSource(String publishId) throws AbstractIntegratedException, SQLException {
		AbstractDomain.IDataSourceCreator creator = getDataSourceCreator(loadPublishInfo(publishId).getSource());
		Map<String, String> dataSource = new LinkedHashMap<>();
		dataSource.put("tableId", creator.getTableId());
		dataSource.put("userId", creator.getUserContext().getUserId());
		return dataSource;
	}
}
