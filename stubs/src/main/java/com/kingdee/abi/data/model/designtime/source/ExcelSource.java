// Stand-in for the engine's Excel source: an uploaded workbook, kept by its file URL (an XML attribute).
package com.kingdee.abi.data.model.designtime.source;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.data.model.designtime.AbstractSource;

public class ExcelSource extends AbstractSource implements IFileSavable {
	private String fileUrl;

	@Override
	public String getFileUrl() {
		return fileUrl;
	}

	@Override
	protected void detailToXml(IXmlElement node) {
		node.setAttribute("fileUrl", fileUrl);
	}

	@Override
	protected void detailFromXml(IXmlElement node) {
		fileUrl = node.getAttribute("fileUrl");
	}
}
