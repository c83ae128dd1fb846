// Stand-in for the engine's schema DAO: schemas of a biz tag in T_ABI_SASCHEMA, their content in T_ABI_SACONTENT and
// their outside references in T_ABI_SCHEMA_REF.
package com.kingdee.abi.schema.dao;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.core.model.analysis.common.OutsideReference;
import com.kingdee.abi.schema.model.SchemaBO;
import com.kingdee.abi.schema.model.SchemaContentBO;
import com.kingdee.abi.util.SqlUtil;

public class SchemaManageDao {
	private final IDBExecutor dbExecutor;

	public SchemaManageDao(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public ArrayList<SchemaBO> loadSchemaAttrs(String bizTag, String creatorId) throws AbstractIntegratedException, SQLException {
		return loadSchemas("FBIZTAG=? AND FCREATORID=?", new Object[] { bizTag, creatorId });
	}

	public SchemaBO findSchemaById(String schemaId) throws AbstractIntegratedException, SQLException {
		List<SchemaBO> schemas = findSchemaByIds(Collections.singletonList(schemaId));
		return schemas.isEmpty() ? null : schemas.get(0);
	}

	public List<SchemaBO> findSchemaByIds(List<String> schemaIds) throws AbstractIntegratedException, SQLException {
		return loadSchemas(SqlUtil.appendInCondition("FID IN ", schemaIds.size()), schemaIds.toArray());
	}

	private ArrayList<SchemaBO> loadSchemas(String condition, Object[] params) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FID, FSCHEMANAME, FBIZTAG, FSCHEMATYPE, FSOURCE, FSEQ, FISDEFAULT, FCREATETIME, FLASTUPDATETIME"
				+ " FROM T_ABI_SASCHEMA WHERE " + condition
				+ " ORDER BY FSEQ", params, rs -> {
			ArrayList<SchemaBO> schemas = new ArrayList<>();
			while (rs.next()) {
				SchemaBO schema = new SchemaBO();
				schema.setfId(rs.getString("FID"));
				schema.setSchemaName(rs.getString("FSCHEMANAME"));
				schema.setBizTag(rs.getString("FBIZTAG"));
				schema.setSchemaType(rs.getString("FSCHEMATYPE"));
				schema.setSource(rs.getInt("FSOURCE"));
				schema.setSeq(rs.getInt("FSEQ"));
				schema.setIsDefault(rs.getBoolean("FISDEFAULT"));
				schema.setCreateTime(rs.getTimestamp("FCREATETIME"));
				schema.setLastUpdateTime(rs.getTimestamp("FLASTUPDATETIME"));
				schemas.add(schema);
			}
			return schemas;
		});
	}

	public byte[] loadSchemaContent(String schemaId) throws AbstractIntegratedException, SQLException {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (SchemaContentBO part : loadSchemaContents(schemaId)) {
			content.write(part.getContent(), 0, part.getContent().length);
		}
		return content.toByteArray();
	}

	public List<SchemaContentBO> loadSchemaContents(String schemaId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FCONTENTINDEX, FCONTENT FROM T_ABI_SACONTENT WHERE FSCHEMAID=? ORDER BY FCONTENTINDEX", new Object[] { schemaId },
				rs -> {
					List<SchemaContentBO> contents = new ArrayList<>();
					while (rs.next()) {
						contents.add(new SchemaContentBO(schemaId, rs.getInt("FCONTENTINDEX"), rs.getBytes("FCONTENT")));
					}
					return contents;
				});
	}

	public List<OutsideReference> loadSchemaRef(String schemaId) throws AbstractIntegratedException, SQLException {
		return dbExecutor.query("SELECT FREFTYPE, FREFTOID, FREFTOFULLPATH FROM T_ABI_SCHEMA_REF WHERE FSCHEMAID=?", new Object[] { schemaId }, rs -> {
			List<OutsideReference> refs = new ArrayList<>();
			while (rs.next()) {
				OutsideReference ref = new OutsideReference();
				ref.setRefType(rs.getString("FREFTYPE"));
				ref.setRefToId(rs.getString("FREFTOID"));
				ref.setRefToFullPath(rs.getString("FREFTOFULLPATH"));
				refs.add(ref);
			}
			return refs;
		});
	}
}
