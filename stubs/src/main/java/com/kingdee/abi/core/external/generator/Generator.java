// Stand-in for the engine's chart generator: a model of the view's type, named by its title, over its dimension and
// measure fields (as XML, and as the page's chart model), when the type is known and fits the numbers of dimensions and
// measures, and each field of a table the meta knows is one of its fields.
package com.kingdee.abi.core.external.generator;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.core.external.model.Dimension;
import com.kingdee.abi.core.external.model.Measure;
import com.kingdee.abi.core.external.model.View;
import com.kingdee.abi.core.external.model.ViewType;
import com.kingdee.abi.core.model.analysis.ModelBook;
import com.kingdee.abi.core.model.analysis.square.SquareModel;
import com.kingdee.abi.core.model.meta.Meta;
import com.kingdee.abi.core.model.meta.MetaField;

public class Generator {
	public static ModelBook generateSquare(View view, Meta meta) throws UnknownViewTypeException, UnfitViewTypeException {
		ViewType type = view.getViewType();
		if (type == null) {
			throw new UnknownViewTypeException("unknown view type of " + view.getTitle());
		}
		if (!fits(type, view.getDimensionCount(), view.getMeasureCount())) {
			throw new UnfitViewTypeException(type + " does not fit " + view.getDimensionCount() + " dimension(s) and "
					+ view.getMeasureCount() + " measure(s)");
		}
		IXmlElement root = XmlUtil.createNode("ABIChart");
		root.setAttribute("name", view.getTitle());
		root.setAttribute("viewType", type.name());
		SquareModel model = new SquareModel(view.getTitle(), type);
		for (Dimension dimension : view.getDimensions()) {
			addField(root, "Dimension", dimension.getFieldFullName());
			model.getDimensions().add(new SquareModel.Field(dimension.getFieldFullName(), displayName(meta, dimension.getFieldFullName()), null));
		}
		for (Measure measure : view.getMeasures()) {
			addField(root, "Measure", measure.getFieldFullName());
			model.getMeasures().add(new SquareModel.Field(measure.getFieldFullName(), displayName(meta, measure.getFieldFullName()), measure.getAggregation()));
		}
		return new ModelBook(XmlUtil.toByteArray(root), model);
	}

	private static void addField(IXmlElement root, String role, String fieldFullName) {
		IXmlElement field = XmlUtil.createNode(role);
		field.setAttribute("field", fieldFullName);
		root.addChild(field);
	}

	private static boolean fits(ViewType type, int dimensions, int measures) {
		switch (type) {
			case Kpi:
				return dimensions == 0 && measures >= 1;
			case Grid:
				return dimensions + measures >= 1;
			case Pie:
			case Ring:
			case Rose:
			case Column:
			case Bar:
			case Line:
				return dimensions == 1 && measures == 1;
			default:
				return dimensions >= 1 && measures >= 1;
		}
	}

	private static String displayName(Meta meta, String fullName) throws UnfitViewTypeException {
		MetaField field = meta.findField(fullName);
		if (field == null && meta.hasTableOf(fullName)) {
			throw new UnfitViewTypeException("no field " + fullName);
		}
		return field == null ? fullName : field.getPureDisplayName();
	}

	public static class UnknownViewTypeException extends AbstractException {
		public UnknownViewTypeException(String message) {
			super(message, 1);
		}
	}

	public static class UnfitViewTypeException extends AbstractException {
		public UnfitViewTypeException(String message) {
			super(message, 2);
		}
	}
}
