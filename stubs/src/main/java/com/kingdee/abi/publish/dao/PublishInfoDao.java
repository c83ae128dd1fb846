// Stand-in for the engine's publish DAO: publishes live in T_ABI_PUBLISH (their viewers in T_ABI_PERMPUBLISH). The
// scene of a publish is that of its source: a dashboard, an external report, or the square or long-form content of
// its schema (T_ABI_SASCHEMA.FSOURCE 1 or 0).
package com.kingdee.abi.publish.dao;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.model.SceneType;
import com.kingdee.abi.publish.util.PublishUtil;
import com.kingdee.abi.util.SqlUtil;

public class PublishInfoDao {
	private final IDBExecutor dbExecutor;

	public PublishInfoDao(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public PublishPO getPublishInfoByInfoId(String publishId) throws AbstractIntegratedException, SQLException {
		List<PublishPO> publishes = getPublishInfoByInfoIds(Collections.singletonList(publishId));
		return publishes.isEmpty() ? null : publishes.get(0);
	}

	public List<PublishPO> getPublishInfoByInfoIds(List<String> publishIds) throws AbstractIntegratedException, SQLException {
		return loadPublishInfos(SqlUtil.appendInCondition("FID IN ", publishIds.size()), publishIds.toArray());
	}

	/**
	 * The publishes of a type at a place (path), whose names hold the search text, of the sources the filter type keeps.
	 */
	public List<PublishPO> loadPublishInfosByPath(int type, String path, String searchText, String filterType)
			throws AbstractIntegratedException, SQLException {
		return loadPublishInfos("FTYPE=? AND FPATH=? AND FNAME LIKE ?" + PublishUtil.generateFilterTypeConditionSql(filterType, "FSOURCE"),
				new Object[] { String.valueOf(type), path, PublishUtil.toLikeValue(searchText) });
	}

	/**
	 * The number of such publishes at each place of the type.
	 */
	public Map<String, Integer> getPublishCountAggPath(int type, String searchText, String filterType) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FPATH, COUNT(1) AS FCOUNT FROM T_ABI_PUBLISH WHERE FTYPE=? AND FNAME LIKE ?"
				+ PublishUtil.generateFilterTypeConditionSql(filterType, "FSOURCE") + " GROUP BY FPATH",
				new Object[] { String.valueOf(type), PublishUtil.toLikeValue(searchText) }, rs -> {
					Map<String, Integer> counts = new HashMap<>();
					while (rs.next()) {
						counts.put(rs.getString("FPATH"), rs.getInt("FCOUNT"));
					}
					return counts;
				});
	}

	private List<PublishPO> loadPublishInfos(String condition, Object[] params) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FID, FNAME, FTYPE, FPATH, FSOURCE, FCREATORID, FMODIFIERID, FOWNERID, FTAGID, FSCHEMAID, FSPACEID, FCARRYDATA"
				+ " FROM T_ABI_PUBLISH WHERE "
				+ condition + " ORDER BY FCREATETIME DESC", params, rs -> {
					List<PublishPO> publishes = new ArrayList<>();
					while (rs.next()) {
						PublishPO po = new PublishPO();
						po.setId(rs.getString("FID"));
						po.setName(rs.getString("FNAME"));
						po.setPublishTargetType(rs.getInt("FTYPE"));
						po.setPath(rs.getString("FPATH"));
						po.setSource(rs.getString("FSOURCE"));
						po.setCreatorId(rs.getString("FCREATORID"));
						po.setModifierId(rs.getString("FMODIFIERID"));
						po.setOwnerId(rs.getString("FOWNERID"));
						po.setTagId(rs.getString("FTAGID"));
						po.setSchemaId(rs.getString("FSCHEMAID"));
						po.setSpaceId(rs.getString("FSPACEID"));
						po.setCarryData(rs.getBoolean("FCARRYDATA"));
						publishes.add(po);
					}
					return publishes;
				});
	}

	public SceneType loadPublishSceneType(String publishId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT P.FSOURCE, S.FSOURCE AS FSCHEMASOURCE FROM T_ABI_PUBLISH P LEFT JOIN T_ABI_SASCHEMA S ON S.FBIZTAG = P.FID"
				+ " WHERE P.FID = ?", new Object[] { publishId }, rs -> {
					if (!rs.next()) {
						return null;
					}
					String source = rs.getString("FSOURCE");
					String schemaSource = rs.getString("FSCHEMASOURCE");
					return "dashboard".equals(source) ? SceneType.Dashboard : "extreport".equals(source) ? SceneType.Report
							: "1".equals(schemaSource) ? SceneType.Square : "0".equals(schemaSource) ? SceneType.Longer : null;
				});
	}

	public String loadPublishId(int type, String name, String path, String spaceId) throws AbstractIntegratedException, SQLException {
		return loadId("SELECT FID FROM T_ABI_PUBLISH WHERE FTYPE=? AND FNAME=? AND FPATH=? AND FSPACEID=?",
				new Object[] { String.valueOf(type), name, path, spaceId });
	}

	public String loadPublishId(int type, String name, String path, String source, String userId) throws AbstractIntegratedException, SQLException {
		return loadId("SELECT FID FROM T_ABI_PUBLISH WHERE FTYPE=? AND FNAME=? AND FPATH=? AND FSOURCE=? AND FOWNERID=?",
				new Object[] { String.valueOf(type), name, path, source, userId });
	}

	private String loadId(String sql, Object[] params) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query(sql, params, rs -> rs.next() ? rs.getString("FID") : null);
	}

	/**
	 * The creator is also the first modifier.
	 */
	public void savePublishInfo(PublishPO po) throws AbstractIntegratedException, SQLException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		dbExecutor.execute("INSERT INTO T_ABI_PUBLISH (FID, FNAME, FTYPE, FPATH, FSOURCE, FCREATORID, FMODIFIERID, FOWNERID, FSPACEID, FTAGID,"
				+ " FSCHEMAID, FCARRYDATA, FCREATETIME, FUPDATETIME, FSCHEMAUPDATETIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { po.getId(), po.getName(), String.valueOf(po.getPublishTargetType()), po.getPath(), po.getSource(), po.getCreatorId(),
						po.getCreatorId(), po.getOwnerId(), po.getSpaceId(), po.getTagId(), po.getSchemaId(), false, now, now, now });
	}

	public void updatePublishInfo(PublishPO po, String userId) throws AbstractIntegratedException, SQLException {
		dbExecutor.execute("UPDATE T_ABI_PUBLISH SET FNAME=?, FPATH=?, FMODIFIERID=?, FUPDATETIME=? WHERE FID=?",
				new Object[] { po.getName(), po.getPath(), userId, new Timestamp(System.currentTimeMillis()), po.getId() });
	}

	public void deletePublishInfo(String id) throws AbstractIntegratedException, SQLException {
		dbExecutor.execute("DELETE FROM T_ABI_PERMPUBLISH WHERE FPUBLISHID=?", new Object[] { id });
		dbExecutor.execute("DELETE FROM T_ABI_PUBLISH WHERE FID=?", new Object[] { id });
	}
}
