// Stand-in for the engine's schema domain: saves a schema of a biz tag with its content and the outside references
// fixed into its model.
package com.kingdee.abi.schema.domain;

import java.sql.SQLException;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.core.model.analysis.common.OutsideReference;
import com.kingdee.abi.schema.model.SchemaAttrVO;
import com.kingdee.abi.schema.model.SchemaVO;

public class SchemaDomain {
	private IDBExecutor dbExecutor;

	public void setDBExecutor(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	public void saveSchemaWithoutTx(String bizTag, String spaceId, String userId, SchemaVO schema) throws AbstractIntegratedException, SQLException {
		String schemaId = dbExecutor.genUUID();
		SchemaAttrVO attr = schema.getSchemaAttr();
		dbExecutor.execute("INSERT INTO T_ABI_SASCHEMA (FID, FSCHEMANAME, FBIZTAG, FSOURCE, FSCHEMATYPE, FSEQ, FISDEFAULT, FSPACEID, FCREATORID)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { schemaId, attr.getSchemaName(), bizTag, attr.getSource(),
						attr.getSchemaType(), attr.getSeq(), attr.isDefault(), spaceId, userId });
		ModelBook modelBook = schema.getSchemaContent();
		dbExecutor.execute("INSERT INTO T_ABI_SACONTENT (FSCHEMAID, FCONTENTINDEX, FCONTENT) VALUES (?, ?, ?)",
				new Object[] { schemaId, 0, modelBook.getContent() });
		if (modelBook.getOutsideReferences() != null) {
			for (OutsideReference ref : modelBook.getOutsideReferences()) {
				dbExecutor.execute("INSERT INTO T_ABI_SCHEMA_REF (FSCHEMAID, FREFTYPE, FREFTOID, FREFTOFULLPATH) VALUES (?, ?, ?, ?)",
						new Object[] { schemaId, ref.getRefType(), ref.getRefToId(), ref.getRefToFullPath() });
			}
		}
	}
}
