// Stand-in for the engine's card DAO: card groups live in T_ABI_CARD_GROUP, a card publish (T_ABI_PUBLISH) has its
// group's id as path.
package com.kingdee.abi.publish.target.card.dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.target.card.model.CardGroupPO;
import com.kingdee.abi.publish.target.card.model.CardGroupVO;
import com.kingdee.abi.util.SqlUtil;

public class PublishCardDao {
	private final IDBExecutor dbExecutor;

	public PublishCardDao(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public PublishCardDao(UserContext userContext, IDBExecutor dbExecutor) {
		this(dbExecutor);
	}

	public void saveGroup(String groupId, String groupName, String spaceId, String creatorId) throws AbstractIntegratedException, SQLException {
		dbExecutor.execute("INSERT INTO T_ABI_CARD_GROUP (FID, FNAME, FSPACEID, FCREATORID) VALUES (?, ?, ?, ?)",
				new Object[] { groupId, groupName, spaceId, creatorId });
	}

	public List<CardGroupVO> loadGroupsByCreator(String creatorId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FID, FNAME FROM T_ABI_CARD_GROUP WHERE FCREATORID=?", new Object[] { creatorId }, rs -> {
			List<CardGroupVO> groups = new ArrayList<>();
			while (rs.next()) {
				CardGroupVO group = new CardGroupVO();
				group.setId(rs.getString("FID"));
				group.setName(rs.getString("FNAME"));
				groups.add(group);
			}
			return groups;
		});
	}

	public CardGroupPO loadGroupByIdForExport(String groupId) throws AbstractIntegratedException, SQLException {
		return selectGroupById(groupId);
	}

	public CardGroupPO selectGroupById(String groupId) throws AbstractIntegratedException, SQLException {
		List<CardGroupPO> groups = selectGroupByIds(Collections.singletonList(groupId));
		return groups.isEmpty() ? null : groups.get(0);
	}

	public List<CardGroupPO> selectGroupByIds(List<String> groupIds) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query(SqlUtil.appendInCondition("SELECT FID, FNAME, FSPACEID FROM T_ABI_CARD_GROUP WHERE FID IN ", groupIds.size()),
				groupIds.toArray(), rs -> {
					List<CardGroupPO> groups = new ArrayList<>();
					while (rs.next()) {
						CardGroupPO group = new CardGroupPO();
						group.setfId(rs.getString("FID"));
						group.setName(rs.getString("FNAME"));
						group.setSpaceId(rs.getString("FSPACEID"));
						groups.add(group);
					}
					return groups;
				});
	}

	public String loadPublishId(String groupName, String cardName, String userId, int publishType) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT p.FID FROM T_ABI_PUBLISH p INNER JOIN T_ABI_CARD_GROUP g ON p.FPATH=g.FID"
				+ " WHERE g.FNAME=? AND p.FNAME=? AND p.FCREATORID=? AND p.FTYPE=?",
				new Object[] { groupName, cardName, userId, String.valueOf(publishType) }, rs -> rs.next() ? rs.getString("FID") : null);
	}

	public void deleteGroupBySpaceId(String spaceId) throws AbstractIntegratedException, SQLException {
		dbExecutor.execute("DELETE FROM T_ABI_CARD_GROUP WHERE FSPACEID=?", new Object[] { spaceId });
	}
}
