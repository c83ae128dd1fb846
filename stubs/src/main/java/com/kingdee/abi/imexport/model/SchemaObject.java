// Stand-in for the engine's schema object of a package: a Schema element with its outside references; the content
// travels as a file of the package, named after the export temporary file.
package com.kingdee.abi.imexport.model;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.core.model.analysis.common.OutsideReference;
import com.kingdee.abi.filesystem.manager.model.TempFileType;
import com.kingdee.abi.schema.model.SchemaBO;

public class SchemaObject {
	private SchemaInfo schemaInfo;

	private List<OutsideReference> outSideRefs;

	public SchemaInfo getSchemaInfo() {
		return schemaInfo;
	}

	public void setSchemaInfo(SchemaInfo schemaInfo) {
		this.schemaInfo = schemaInfo;
	}

	public List<OutsideReference> getOutSideRefs() {
		return outSideRefs;
	}

	public void setOutSideRefs(List<OutsideReference> outSideRefs) {
		this.outSideRefs = outSideRefs;
	}

	public IXmlElement toXml() {
		SchemaBO schemaBO = schemaInfo.getSchemaBO();
		IXmlElement schema = XmlUtil.createNode("Schema");
		schema.setAttribute("id", schemaBO.getfId());
		schema.setAttribute("name", schemaBO.getSchemaName());
		schema.setAttribute("type", schemaBO.getSchemaType());
		schema.setAttribute("source", String.valueOf(schemaBO.getSource()));
		schema.setAttribute("seq", String.valueOf(schemaBO.getSeq()));
		schema.setAttribute("isDefault", String.valueOf(schemaBO.IsDefault()));
		schema.setAttribute("contentFile", schemaInfo.getSchemaContentFile());
		if (outSideRefs != null) {
			for (OutsideReference ref : outSideRefs) {
				IXmlElement refElement = XmlUtil.createNode("OutsideRef");
				refElement.setAttribute("refType", ref.getRefType());
				refElement.setAttribute("refToId", ref.getRefToId());
				refElement.setAttribute("refToFullPath", ref.getRefToFullPath());
				schema.addChild(refElement);
			}
		}
		return schema;
	}

	public void fromXml(IXmlElement schema, String type, String version) {
		SchemaBO schemaBO = new SchemaBO();
		schemaBO.setfId(schema.getAttribute("id"));
		schemaBO.setSchemaName(schema.getAttribute("name"));
		schemaBO.setSchemaType(schema.getAttribute("type"));
		schemaBO.setSource(Integer.parseInt(schema.getAttribute("source")));
		schemaBO.setSeq(Integer.parseInt(schema.getAttribute("seq")));
		schemaBO.setIsDefault(Boolean.parseBoolean(schema.getAttribute("isDefault")));
		schemaInfo = new SchemaInfo();
		schemaInfo.setSchemaBO(schemaBO);
		schemaInfo.setSchemaContentFile(schema.getAttribute("contentFile"));
		List<IXmlElement> refElements = schema.searchChildren("OutsideRef");
		if (!refElements.isEmpty()) {
			outSideRefs = new ArrayList<>();
			for (IXmlElement refElement : refElements) {
				OutsideReference ref = new OutsideReference();
				ref.setRefType(refElement.getAttribute("refType"));
				ref.setRefToId(refElement.getAttribute("refToId"));
				ref.setRefToFullPath(refElement.getAttribute("refToFullPath"));
				outSideRefs.add(ref);
			}
		}
	}

	public void exportFile(ZipOutputStream zos) throws IOException {
		String fileName = schemaInfo.getSchemaContentFile();
		zos.putNextEntry(new ZipEntry(fileName));
		zos.write(Files.readAllBytes(TempFileType.EXPORT.getFile(fileName).toPath()));
		zos.closeEntry();
	}
}
