// Stand-in for the engine's design-time data source: a named source of one type, kept as XML (a "source" element with
// type and name attributes and what its subclass adds).
package com.kingdee.abi.data.model.designtime;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.data.exception.ModelParseException;

public abstract class AbstractSource {
	private String type;

	private String name;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IXmlElement toXml() {
		IXmlElement node = XmlUtil.createNode("source");
		node.setAttribute("type", type);
		node.setAttribute("name", name);
		detailToXml(node);
		return node;
	}

	public void fromXml(IXmlElement node) throws ModelParseException {
		type = node.getAttribute("type");
		name = node.getAttribute("name");
		detailFromXml(node);
	}

	protected void detailToXml(IXmlElement node) {
	}

	protected void detailFromXml(IXmlElement node) throws ModelParseException {
	}
}
