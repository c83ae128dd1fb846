// Stand-in for the engine's strategy that writes a schema and its content rows to an export stream.
package com.kingdee.abi.schema.domain;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import com.kingdee.abi.schema.model.SchemaBO;
import com.kingdee.abi.schema.model.SchemaContentBO;

public interface ISchemaExportStrategy {
	void doExport(SchemaBO bo, List<SchemaContentBO> boList, OutputStream outputStream) throws IOException;

	String getId();
}
