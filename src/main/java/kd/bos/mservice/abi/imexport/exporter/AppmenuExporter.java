/*
 * Exports app-menu publish targets. exportTarget builds a new PublishTarget from the publish
 * record's path and target type, adds the full path name resolved from that path, and attaches it
 * to the object being exported. The package meta argument is not used.
 */
package kd.bos.mservice.abi.imexport.exporter;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.imexport.exporter.common.publishtarget.AbstractPublishExporter;
import com.kingdee.abi.imexport.exporter.exception.ExportException;
import com.kingdee.abi.imexport.model.PackageMeta;
import com.kingdee.abi.imexport.model.publish.AbstractPublishObject;
import com.kingdee.abi.publish.model.PublishPO;
import com.kingdee.abi.publish.model.PublishTarget;

import java.io.IOException;
import java.sql.SQLException;

import kd.bos.mservice.abi.publish.appmenu.util.AppMenuUtil;

public class AppmenuExporter extends AbstractPublishExporter
{

	@Override
	public void exportTarget(AbstractPublishObject publishObj, PublishPO publishPO, PackageMeta meta) throws ExportException, SQLException, AbstractException, IOException {
		PublishTarget publishTarget = new PublishTarget();
		publishTarget.setPath(publishPO.getPath());
		// The readable path name is resolved at export time from the stored path.
		publishTarget.setPathName(AppMenuUtil.getPublishFullPathName(publishPO.getPath()));
		publishTarget.setTargetType(publishPO.getPublishTargetType());
		publishObj.setPublishTarget(publishTarget);
	}
	
}
