// Stand-in for the engine's collector of a publish's property XML: reads it into the publish model and adds the
// publish to the import.
package com.kingdee.abi.manage.imexport.collector.common;

import java.io.ByteArrayInputStream;
import java.util.zip.ZipInputStream;

import com.kingdee.abi.common.xml.XmlParsingException;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.imexport.model.po.AbstractPublishModel;
import com.kingdee.abi.manage.exception.ImportThemeException;
import com.kingdee.abi.manage.imexport.collector.ICollectable;
import com.kingdee.abi.manage.imexport.model.runtime.AbstractPublishImportModel;
import com.kingdee.abi.manage.imexport.model.runtime.AbstractThemeImportModel;

public class PublishInfoCollector implements ICollectable {
	private final AbstractPublishModel publishModel;

	private final AbstractPublishImportModel publishImportModel;

	public PublishInfoCollector(AbstractPublishModel publishModel, AbstractPublishImportModel publishImportModel) {
		this.publishModel = publishModel;
		this.publishImportModel = publishImportModel;
	}

	@Override
	public void collect(ZipInputStream zis, String[] zipEntry, AbstractThemeImportModel exportThemeCollectModel) throws ImportThemeException {
		try {
			publishModel.fromXml(XmlUtil.loadRootElement(new ByteArrayInputStream(ICollectable.readEntry(zis))));
		} catch (XmlParsingException e) {
			throw new ImportThemeException(e);
		}
		publishImportModel.setPublishModel(publishModel);
		exportThemeCollectModel.getPublishImportModels().add(publishImportModel);
	}
}
