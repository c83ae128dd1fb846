// Stand-in for the engine's base of the exporters that describe a publish's target in an export package.
package com.kingdee.abi.imexport.exporter.common.publishtarget;

import java.io.IOException;
import java.sql.SQLException;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.imexport.exporter.exception.ExportException;
import com.kingdee.abi.imexport.model.PackageMeta;
import com.kingdee.abi.imexport.model.publish.AbstractPublishObject;
import com.kingdee.abi.publish.model.PublishPO;

public abstract class AbstractPublishExporter {
	public abstract void exportTarget(AbstractPublishObject publishObj, PublishPO publishPO, PackageMeta meta)
			throws ExportException, SQLException, AbstractException, IOException;
}
