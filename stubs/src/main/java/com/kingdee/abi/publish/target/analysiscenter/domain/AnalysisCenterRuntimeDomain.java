// Stand-in for the engine's analysis centre at run time: its groups (as the centre's management lists them), each
// holding the centre's publishes (T_ABI_PUBLISH rows of type 1) whose path is the group, preset or not as asked; a
// publish is preset when the preset user owns it.
package com.kingdee.abi.publish.target.analysiscenter.domain;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.publish.exception.PublishException;
import com.kingdee.abi.publish.target.analysiscenter.model.AbstractQingCenterVO;
import com.kingdee.abi.publish.target.analysiscenter.model.QingCenterGroupVO;
import com.kingdee.abi.publish.target.analysiscenter.model.QingCenterMenuVO;
import com.kingdee.abi.schedule.IScheduleEngine;
import com.kingdee.abi.util.IntegratedHelper;

public class AnalysisCenterRuntimeDomain {
	private final IDBExecutor dbExecutor;

	private final AnalysisCenterManageDomain manageDomain;

	public AnalysisCenterRuntimeDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, IScheduleEngine scheduleEngine) {
		this.dbExecutor = dbExecutor;
		this.manageDomain = new AnalysisCenterManageDomain(userContext, tx, dbExecutor, scheduleEngine);
	}

	public List<AbstractQingCenterVO> loadAnalysisCenterGroupPublishedByPreset(boolean isPreset, boolean filterHidden, boolean needSort)
			throws AbstractException {
		try {
			List<QingCenterGroupVO> groups = manageDomain.loadAllCenterGroup(isPreset, filterHidden);
			Map<String, List<QingCenterMenuVO>> publishesByGroup = loadPublishesByGroup(isPreset);
			addPublishes(groups, publishesByGroup);
			return new ArrayList<>(groups);
		} catch (SQLException e) {
			throw new PublishException(e);
		}
	}

	private void addPublishes(List<? extends AbstractQingCenterVO> entries, Map<String, List<QingCenterMenuVO>> publishesByGroup) {
		for (AbstractQingCenterVO entry : entries) {
			if (entry instanceof QingCenterGroupVO) {
				QingCenterGroupVO group = (QingCenterGroupVO) entry;
				addPublishes(group.getChildren(), publishesByGroup);
				group.getChildren().addAll(publishesByGroup.getOrDefault(group.getId(), new ArrayList<>()));
			}
		}
	}

	private Map<String, List<QingCenterMenuVO>> loadPublishesByGroup(boolean isPreset) throws AbstractException, SQLException {
		return dbExecutor.query("SELECT FID, FNAME, FSCHEMAID, FSOURCE, FCREATORID, FOWNERID, FPATH, FCREATETIME FROM T_ABI_PUBLISH WHERE FTYPE='1'"
				+ " ORDER BY FNAME", null, rs -> {
					Map<String, List<QingCenterMenuVO>> publishes = new HashMap<>();
					while (rs.next()) {
						if (IntegratedHelper.getPresetUserId().equals(rs.getString("FOWNERID")) != isPreset) {
							continue;
						}
						QingCenterMenuVO menu = new QingCenterMenuVO();
						menu.setId(rs.getString("FID"));
						menu.setName(rs.getString("FNAME"));
						menu.setSchemaId(rs.getString("FSCHEMAID"));
						menu.setSource(rs.getString("FSOURCE"));
						menu.setUserId(rs.getString("FCREATORID"));
						menu.setPreset(isPreset);
						menu.setPublishTime(rs.getTimestamp("FCREATETIME") == null ? 0 : rs.getTimestamp("FCREATETIME").getTime());
						publishes.computeIfAbsent(rs.getString("FPATH"), key -> new ArrayList<>()).add(menu);
					}
					return publishes;
				});
	}
}
