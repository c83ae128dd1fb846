// Stand-in for the engine's publish DAO: publishes live in T_ABI_PUBLISH.
package com.kingdee.abi.publish.dao;

import java.sql.SQLException;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.publish.model.PublishPO;

public class PublishInfoDao {
	private final IDBExecutor dbExecutor;

	public PublishInfoDao(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public PublishPO getPublishInfoByInfoId(String publishId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FID, FNAME, FTYPE, FPATH, FSOURCE, FCREATORID, FTAGID, FSCHEMAID, FSPACEID FROM T_ABI_PUBLISH WHERE FID=?",
				new Object[] { publishId }, rs -> {
					if (!rs.next()) {
						return null;
					}
					PublishPO po = new PublishPO();
					po.setId(rs.getString("FID"));
					po.setName(rs.getString("FNAME"));
					po.setType(rs.getInt("FTYPE"));
					po.setPath(rs.getString("FPATH"));
					po.setSource(rs.getString("FSOURCE"));
					po.setCreatorId(rs.getString("FCREATORID"));
					po.setTagId(rs.getString("FTAGID"));
					po.setSchemaId(rs.getString("FSCHEMAID"));
					po.setSpaceId(rs.getString("FSPACEID"));
					return po;
				});
	}

	public void savePublishInfo(PublishPO po) throws AbstractIntegratedException, SQLException {
		dbExecutor.execute("INSERT INTO T_ABI_PUBLISH (FID, FNAME, FTYPE, FPATH, FSOURCE, FCREATORID) VALUES (?, ?, ?, ?, ?, ?)",
				new Object[] { po.getId(), po.getName(), String.valueOf(po.getType()), po.getPath(), po.getSource(), po.getCreatorId() });
	}
}
