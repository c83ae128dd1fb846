// Stand-in for the engine's card manage domain: card groups, card publishes and a card's data source through the
// subclass's creator; the home-page id/path switches are the subclass's. The card selector lists the cards the user may
// select, grouped by their groups or by publisher (the user's own under "my publishes", others' under their names).
package com.kingdee.abi.publish.target.card.domain;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.exception.IntegratedRuntimeException;
import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.publish.dao.PublishInfoDao;
import com.kingdee.abi.publish.domain.AbstractPublishManageDomain;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.target.card.dao.PublishCardDao;
import com.kingdee.abi.publish.target.card.exception.CardException;
import com.kingdee.abi.publish.target.card.model.CardGroupVO;
import com.kingdee.abi.publish.target.card.model.CardVO;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.util.IntegratedHelper;

public abstract class AbstractCardManageDomain extends AbstractPublishManageDomain {
	private static final int CARD_ERROR = 2200001;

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

	// The stand-in lists the same cards whatever the option.
	public List<CardVO> loadAllSelectorPublishInfos(boolean option) throws AbstractIntegratedException, CardException {
		try {
			return getPublishCardDao().loadSelectableCards(userContext.getUserId(), IntegratedHelper.getUserRoleIds());
		} catch (SQLException e) {
			throw new CardException(e.getMessage(), CARD_ERROR);
		}
	}

	public List<CardGroupVO> loadCardGroupByDirectory(boolean option, boolean needSort) throws AbstractIntegratedException, CardException {
		List<String> cardIds = new ArrayList<>();
		for (CardVO card : loadAllSelectorPublishInfos(option)) {
			cardIds.add(card.getId());
		}
		try {
			return getPublishCardDao().loadGroupsOfCards(cardIds);
		} catch (SQLException e) {
			throw new CardException(e.getMessage(), CARD_ERROR);
		}
	}

	// Publishers whose name is unknown get no group.
	public List<CardGroupVO> loadCardGroupByPerson(boolean option, boolean needSort) throws AbstractIntegratedException, CardException {
		Map<String, CardGroupVO> groups = new LinkedHashMap<>();
		CardGroupVO myGroup = new CardGroupVO();
		myGroup.setId("myRelease");
		myGroup.setName(Messages.getMLS("myRelease", "我的发布", Messages.ProjectName.ABI_THEME));
		groups.put(userContext.getUserId(), myGroup);
		for (CardVO card : loadAllSelectorPublishInfos(option)) {
			if (!groups.containsKey(card.getCreatorId()) && card.getCreatorName() != null) {
				CardGroupVO group = new CardGroupVO();
				group.setId(card.getCreatorId());
				group.setName(card.getCreatorName());
				group.setPreset(card.isPreset());
				groups.put(card.getCreatorId(), group);
			}
		}
		return new ArrayList<>(groups.values());
	}
}
