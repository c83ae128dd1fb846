// Stand-in for the engine's card DAO: card groups live in T_ABI_CARD_GROUP, a card publish (T_ABI_PUBLISH) has its
// group's id as path. The cards a user may select are his own, the preset ones and those shared with him or his roles
// (T_ABI_PERMPUBLISH).
package com.kingdee.abi.publish.target.card.dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.target.card.model.CardGroupPO;
import com.kingdee.abi.publish.target.card.model.CardGroupVO;
import com.kingdee.abi.publish.target.card.model.CardVO;
import com.kingdee.abi.util.IntegratedHelper;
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

	public List<CardVO> loadSelectableCards(String userId, Set<String> roleIds) throws AbstractIntegratedException, SQLException {
		List<Object> params = new ArrayList<>();
		params.add(userId);
		params.add(IntegratedHelper.getPresetUserId());
		params.add(userId);
		params.addAll(roleIds);
		String roleCondition = roleIds.isEmpty() ? "" : SqlUtil.appendInCondition(" OR (v.FTYPE='1' AND v.FVIEWERID IN ", roleIds.size()) + ")";
		return dbExecutor.query("SELECT p.FID, p.FNAME, p.FSCHEMAID, p.FSOURCE, p.FTYPE, p.FCREATORID, p.FOWNERID, p.FCREATETIME, g.FNAME AS FGROUPNAME"
				+ " FROM T_ABI_PUBLISH p LEFT JOIN T_ABI_CARD_GROUP g ON g.FID=p.FPATH WHERE p.FTYPE='5' AND (p.FCREATORID=? OR p.FOWNERID=?"
				+ " OR EXISTS (SELECT 1 FROM T_ABI_PERMPUBLISH v WHERE v.FPUBLISHID=p.FID AND ((v.FTYPE='0' AND v.FVIEWERID=?)" + roleCondition + ")))"
				+ " ORDER BY p.FNAME", params.toArray(), rs -> {
					List<CardVO> cards = new ArrayList<>();
					while (rs.next()) {
						CardVO card = new CardVO();
						card.setId(rs.getString("FID"));
						card.setName(rs.getString("FNAME"));
						card.setSchemaId(rs.getString("FSCHEMAID"));
						card.setPublishSourceType(rs.getString("FSOURCE"));
						card.setPublishTargetType(rs.getInt("FTYPE"));
						card.setCreatorId(rs.getString("FCREATORID"));
						card.setCreatorName(IntegratedHelper.getUserName(card.getCreatorId()));
						card.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FOWNERID")));
						card.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
						card.setPathText(rs.getString("FGROUPNAME"));
						cards.add(card);
					}
					return cards;
				});
	}

	/**
	 * The groups the cards are in, by name; preset when the preset user made the group.
	 */
	public List<CardGroupVO> loadGroupsOfCards(List<String> cardIds) throws AbstractIntegratedException, SQLException {
		if (cardIds.isEmpty()) {
			return new ArrayList<>();
		}
		return dbExecutor.query(SqlUtil.appendInCondition("SELECT DISTINCT g.FID, g.FNAME, g.FCREATORID FROM T_ABI_CARD_GROUP g JOIN T_ABI_PUBLISH p"
				+ " ON p.FPATH=g.FID WHERE p.FID IN ", cardIds.size()) + " ORDER BY g.FNAME", cardIds.toArray(), rs -> {
					List<CardGroupVO> groups = new ArrayList<>();
					while (rs.next()) {
						CardGroupVO group = new CardGroupVO();
						group.setId(rs.getString("FID"));
						group.setName(rs.getString("FNAME"));
						group.setPreset(IntegratedHelper.getPresetUserId().equals(rs.getString("FCREATORID")));
						groups.add(group);
					}
					return groups;
				});
	}
}
