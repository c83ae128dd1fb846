// Stand-in for the engine's schema domain: saves a schema of a biz tag with its content and the outside references
// fixed into its model (a schema generated from a chart is saved for its creator, in no space); a map reference must
// name the map it refers to. A schema is exported through the declared export strategy into a temporary export file.
package com.kingdee.abi.schema.domain;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBAccessable;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.core.model.analysis.common.OutsideReference;
import com.kingdee.abi.filesystem.manager.FileFactory;
import com.kingdee.abi.filesystem.manager.api.IFile;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.publish.exception.MapNotFoundException;
import com.kingdee.abi.schema.dao.SchemaManageDao;
import com.kingdee.abi.schema.model.SchemaAttrVO;
import com.kingdee.abi.schema.model.SchemaBO;
import com.kingdee.abi.schema.model.SchemaContentBO;
import com.kingdee.abi.schema.model.SchemaVO;

public class SchemaDomain implements IUserContextable, IDBAccessable {
	private IDBExecutor dbExecutor;

	@Override
	public void setDBExecutor(IDBExecutor dbExecutor) {
		this.dbExecutor = dbExecutor;
	}

	@Override
	public void setUserContext(UserContext userContext) {
	}

	@Override
	public void setTx(ITransactionManagement tx) {
	}

	public void setOutSideRefName(List<OutsideReference> references) {
	}

	public void checkSchemaRef(List<OutsideReference> references) throws MapNotFoundException {
		for (OutsideReference reference : references) {
			if ("map".equals(reference.getRefType()) && (reference.getRefToId() == null || reference.getRefToId().isEmpty())) {
				throw new MapNotFoundException("map of reference " + reference.getUid() + " not found");
			}
		}
	}

	public void saveChartGenerateSchema(String bizTag, String userId, SchemaVO schema) throws AbstractIntegratedException {
		try {
			saveSchemaWithoutTx(bizTag, null, userId, schema);
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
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

	/**
	 * The name of the export file written.
	 */
	public String exportSchema(String schemaId) throws AbstractIntegratedException, SQLException, IOException {
		SchemaManageDao schemaManageDao = new SchemaManageDao(dbExecutor);
		SchemaBO schema = schemaManageDao.findSchemaById(schemaId);
		if (schema == null) {
			throw new IllegalArgumentException("schema not found: " + schemaId);
		}
		List<SchemaContentBO> contents = schemaManageDao.loadSchemaContents(schemaId);
		IFile file = FileFactory.newTempFile(TempFileType.EXPORT);
		file.write(out -> CustomStrategyRegistrar.getStrategy(ISchemaExportStrategy.class).doExport(schema, contents, out), true);
		return file.getName();
	}
}
