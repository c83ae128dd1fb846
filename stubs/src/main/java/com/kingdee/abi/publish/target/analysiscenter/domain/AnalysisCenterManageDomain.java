// Stand-in for the engine's analysis-centre management: groups are rows of T_ABI_CENTER_GROUP (a group under its
// parent), the centre's publishes are T_ABI_PUBLISH rows of type 1 whose path is their group's id.
package com.kingdee.abi.publish.target.analysiscenter.domain;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.dao.PublishInfoDao;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.target.analysiscenter.model.QingCenterGroupVO;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.pagination.PaginationUtil;

public class AnalysisCenterManageDomain {
	private static final int ANALYSIS_CENTER_PUBLISH_TYPE = 1;

	private final IDBExecutor dbExecutor;

	private final PublishInfoDao publishInfoDao;

	public AnalysisCenterManageDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, IScheduleEngine scheduleEngine) {
		this.dbExecutor = dbExecutor;
		this.publishInfoDao = new PublishInfoDao(dbExecutor);
	}

	/**
	 * The top groups by name, each with its sub-groups. The centre here has neither preset nor hidden groups, so the
	 * two flags change nothing.
	 */
	public List<QingCenterGroupVO> loadAllCenterGroup(boolean isPreset, boolean filterHidden) throws AbstractIntegratedException, SQLException {
		Map<String, QingCenterGroupVO> groups = new LinkedHashMap<>();
		Map<String, String> parentIds = new LinkedHashMap<>();
		dbExecutor.query("SELECT FID, FNAME, FPARENTID FROM T_ABI_CENTER_GROUP ORDER BY FNAME", null, rs -> {
			while (rs.next()) {
				QingCenterGroupVO group = new QingCenterGroupVO();
				group.setId(rs.getString("FID"));
				group.setName(rs.getString("FNAME"));
				groups.put(group.getId(), group);
				parentIds.put(group.getId(), rs.getString("FPARENTID"));
			}
			return null;
		});
		List<QingCenterGroupVO> topGroups = new ArrayList<>();
		for (QingCenterGroupVO group : groups.values()) {
			QingCenterGroupVO parent = groups.get(parentIds.get(group.getId()));
			if (parent == null) {
				topGroups.add(group);
			} else {
				parent.getChildren().add(group);
			}
		}
		return topGroups;
	}

	/**
	 * The publishes of the group that ends the path of group ids.
	 */
	public Map<String, Object> loadPublishInfosByPath(List<String> relationIds, String searchText, String filterType, Integer targetPage,
			Integer pageSize) throws AbstractIntegratedException, SQLException {
		List<PublishPO> publishes = CollectionUtils.isEmpty(relationIds) ? new ArrayList<>()
				: publishInfoDao.loadPublishInfosByPath(ANALYSIS_CENTER_PUBLISH_TYPE, relationIds.get(relationIds.size() - 1), searchText, filterType);
		return PaginationUtil.toPage(publishes, targetPage, pageSize);
	}

	/**
	 * The number of publishes in each group, by group id.
	 */
	public Map<String, Integer> getPublishCountAggPath(String searchText, String filterType) throws AbstractIntegratedException, SQLException {
		return publishInfoDao.getPublishCountAggPath(ANALYSIS_CENTER_PUBLISH_TYPE, searchText, filterType);
	}
}
