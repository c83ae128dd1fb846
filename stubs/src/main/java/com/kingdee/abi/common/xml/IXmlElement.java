// Stand-in for the engine's XML element: name, attributes, child elements and text (CDATA).
package com.kingdee.abi.common.xml;

import java.util.List;

public interface IXmlElement {
	String getName();

	String getText();

	String getAttribute(String name);

	void setAttribute(String name, String value);

	IXmlElement getChild(String name);

	List<IXmlElement> getChildren();

	List<IXmlElement> searchChildren(String name);

	boolean hasChildren();

	void addChild(IXmlElement child);

	void addCData(String text);
}
