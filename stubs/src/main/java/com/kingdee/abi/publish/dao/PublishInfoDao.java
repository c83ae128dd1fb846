// Stand-in for the engine's publish DAO: publishes live in T_ABI_PUBLISH (their viewers in T_ABI_PERMPUBLISH).
package com.kingdee.abi.publish.dao;

import java.sql.SQLException;
import java.sql.Timestamp;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.model.PublishPO;

public class PublishInfoDao {
	private final IDBExecutor dbExecutor;

	public PublishInfoDao(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public PublishPO getPublishInfoByInfoId(String publishId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FID, FNAME, FTYPE, FPATH, FSOURCE, FCREATORID, FOWNERID, FTAGID, FSCHEMAID, FSPACEID FROM T_ABI_PUBLISH WHERE FID=?",
				new Object[] { publishId }, rs -> {
					if (!rs.next()) {
						return null;
					}
					PublishPO po = new PublishPO();
					po.setId(rs.getString("FID"));
					po.setName(rs.getString("FNAME"));
					po.setPublishTargetType(rs.getInt("FTYPE"));
					po.setPath(rs.getString("FPATH"));
					po.setSource(rs.getString("FSOURCE"));
					po.setCreatorId(rs.getString("FCREATORID"));
					po.setOwnerId(rs.getString("FOWNERID"));
					po.setTagId(rs.getString("FTAGID"));
					po.setSchemaId(rs.getString("FSCHEMAID"));
					po.setSpaceId(rs.getString("FSPACEID"));
					return po;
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
