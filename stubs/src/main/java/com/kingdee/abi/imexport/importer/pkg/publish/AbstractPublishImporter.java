// Stand-in for the engine's importer of one publish target type: the engine's package import injects the context and
// hands it the subject and dashboard publishes of the package.
package com.kingdee.abi.imexport.importer.pkg.publish;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.service.AbstractInjectedService;
import com.kingdee.abi.imexport.importer.pkg.model.ImportParamModel;
import com.kingdee.abi.imexport.model.publish.LongerSquarePublishObject;
import com.kingdee.abi.imexport.model.publish.dashboard.DsbPublishObject;

public abstract class AbstractPublishImporter extends AbstractInjectedService {
	public abstract void doImport(String paramPathPrefix, ImportParamModel importParamModel, List<LongerSquarePublishObject> subjectPublishObjects,
			List<DsbPublishObject> dsbPublishObjects) throws IOException, SQLException, AbstractException;
}
