// Stand-in for the engine's chart generator: a model of the view's type, named by its title, over its dimension and
// measure fields.
package com.kingdee.abi.core.external.generator;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.core.external.model.Dimension;
import com.kingdee.abi.core.external.model.Measure;
import com.kingdee.abi.core.external.model.View;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.core.model.meta.Meta;

public class Generator {
	public static ModelBook generateSquare(View view, Meta meta) throws UnknownViewTypeException {
		if (view.getViewType() == null) {
			throw new UnknownViewTypeException("unknown view type of " + view.getTitle());
		}
		IXmlElement root = XmlUtil.createNode("ABIChart");
		root.setAttribute("name", view.getTitle());
		root.setAttribute("viewType", view.getViewType().name());
		for (Dimension dimension : view.getDimensions()) {
			addField(root, "Dimension", dimension.getFieldFullName());
		}
		for (Measure measure : view.getMeasures()) {
			addField(root, "Measure", measure.getFieldFullName());
		}
		return new ModelBook(XmlUtil.toByteArray(root));
	}

	private static void addField(IXmlElement root, String role, String fieldFullName) {
		IXmlElement field = XmlUtil.createNode(role);
		field.setAttribute("field", fieldFullName);
		root.addChild(field);
	}

	public static class UnknownViewTypeException extends AbstractException {
		public UnknownViewTypeException(String message) {
			super(message, 1);
		}
	}
}
