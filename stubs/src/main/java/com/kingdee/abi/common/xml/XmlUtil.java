// Stand-in for the engine's XML helper: elements are DOM elements, read and written with the JDK's XML tools.
package com.kingdee.abi.common.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlUtil {
	public static IXmlElement createNode(String name) {
		try {
			return new DomElement(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement(name));
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static IXmlElement loadRootElement(InputStream in) throws XmlParsingException {
		try {
			return new DomElement(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
		} catch (Exception e) {
			throw new XmlParsingException(e.getMessage(), e);
		}
	}

	public static void save(IXmlElement element, OutputStream out) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(((DomElement) element).element), new StreamResult(out));
		} catch (TransformerException e) {
			throw new IOException(e);
		}
	}

	public static void addCdata(IXmlElement element, String text) {
		element.addCData(text);
	}

	public static byte[] toByteArray(IXmlElement element) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			save(element, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static class DomElement implements IXmlElement {
		private final Element element;

		DomElement(Element element) {
			this.element = element;
		}

		@Override
		public String getName() {
			return element.getTagName();
		}

		@Override
		public String getText() {
			return element.getTextContent();
		}

		@Override
		public String getAttribute(String name) {
			return element.hasAttribute(name) ? element.getAttribute(name) : null;
		}

		@Override
		public void setAttribute(String name, String value) {
			if (value != null) {
				element.setAttribute(name, value);
			}
		}

		@Override
		public IXmlElement getChild(String name) {
			List<IXmlElement> children = searchChildren(name);
			return children.isEmpty() ? null : children.get(0);
		}

		@Override
		public List<IXmlElement> getChildren() {
			List<IXmlElement> children = new ArrayList<>();
			for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element) {
					children.add(new DomElement((Element) node));
				}
			}
			return children;
		}

		@Override
		public List<IXmlElement> searchChildren(String name) {
			List<IXmlElement> children = getChildren();
			children.removeIf(child -> !child.getName().equals(name));
			return children;
		}

		@Override
		public boolean hasChildren() {
			return !getChildren().isEmpty();
		}

		@Override
		public void addChild(IXmlElement child) {
			element.appendChild(element.getOwnerDocument().adoptNode(((DomElement) child).element));
		}

		@Override
		public void addCData(String text) {
			element.appendChild(element.getOwnerDocument().createCDATASection(text));
		}
	}
}
