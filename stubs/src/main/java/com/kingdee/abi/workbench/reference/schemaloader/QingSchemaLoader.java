// Stand-in for the engine's loader of a publish's schemas: the long-form ones (T_ABI_SASCHEMA.FSOURCE 0) whose biz tag
// is the publish, in their order.
package com.kingdee.abi.workbench.reference.schemaloader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.schema.model.SchemaAttrVO;

public class QingSchemaLoader {
	private final IDBExecutor dbExecutor;

	public QingSchemaLoader(UserContext userContext, IDBExecutor dbExecutor, ITransactionManagement tx) {
		this.dbExecutor = dbExecutor;
	}

	public List<SchemaAttrVO> loadLongerSchemaAttrs(String publishId) throws AbstractException, SQLException {
		return dbExecutor.query("SELECT FID, FSCHEMANAME, FSCHEMATYPE, FSOURCE, FSEQ, FISDEFAULT FROM T_ABI_SASCHEMA WHERE FBIZTAG=? AND FSOURCE='0'"
				+ " ORDER BY FSEQ", new Object[] { publishId }, rs -> {
					List<SchemaAttrVO> attrs = new ArrayList<>();
					while (rs.next()) {
						SchemaAttrVO attr = new SchemaAttrVO();
						attr.setfId(rs.getString("FID"));
						attr.setSchemaName(rs.getString("FSCHEMANAME"));
						attr.setSchemaType(rs.getString("FSCHEMATYPE"));
						attr.setSource(rs.getString("FSOURCE"));
						attr.setSeq(rs.getInt("FSEQ"));
						attr.setIsDefault(rs.getBoolean("FISDEFAULT"));
						attrs.add(attr);
					}
					return attrs;
				});
	}
}
