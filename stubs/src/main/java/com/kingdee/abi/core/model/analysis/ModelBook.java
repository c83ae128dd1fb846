// Stand-in for the engine's analysis model: its XML content and the outside references fixed into it.
package com.kingdee.abi.core.model.analysis;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlParsingException;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.core.exception.PersistentModelParseException;
import com.kingdee.abi.core.model.analysis.common.OutsideReference;

public class ModelBook {
	private byte[] content;

	private List<OutsideReference> outsideReferences;

	public ModelBook() {
	}

	public ModelBook(byte[] content) {
		this.content = content;
	}

	public byte[] getContent() {
		return content;
	}

	public List<OutsideReference> getOutsideReferences() {
		return outsideReferences;
	}

	public void fixReferences(List<OutsideReference> outsideReferences) {
		this.outsideReferences = outsideReferences;
	}

	public List<OutsideReference> pickReferences() {
		return outsideReferences == null ? new ArrayList<>() : new ArrayList<>(outsideReferences);
	}

	public IXmlElement toXml() {
		try {
			return XmlUtil.loadRootElement(new ByteArrayInputStream(content));
		} catch (XmlParsingException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public void fromXml(IXmlElement root) throws PersistentModelParseException {
		if (root == null) {
			throw new PersistentModelParseException("no model element");
		}
		content = XmlUtil.toByteArray(root);
	}
}
