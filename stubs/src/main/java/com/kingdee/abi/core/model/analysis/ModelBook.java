// Stand-in for the engine's analysis model: its XML content and the outside references fixed into it; a generated one
// also has a page holding its chart model. A push job's model is JSON instead: {"meta":{...},"pages":[{"model":{
// "warningRules":{name:{"value":..,"operator":..,"threshold":..}}}}]}, and its pages need no preparing. A book made
// from one analytical (long-form) model holds it as XML: its rows, columns, marks and filters, each field with the
// display name the meta gives it (a field named without its table is looked for in every table).
package com.kingdee.abi.core.model.analysis;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlParsingException;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.core.exception.PersistentModelParseException;
import com.kingdee.abi.core.model.analysis.common.AnalyticalField;
import com.kingdee.abi.core.model.analysis.common.OutsideReference;
import com.kingdee.abi.core.model.analysis.common.filter.DiscreteFilter;
import com.kingdee.abi.core.model.analysis.longer.AnalyticalFieldSet;
import com.kingdee.abi.core.model.analysis.longer.AnalyticalModel;
import com.kingdee.abi.core.model.analysis.square.SquareModel;
import com.kingdee.abi.core.model.meta.Meta;
import com.kingdee.abi.core.model.meta.MetaField;

public class ModelBook {
	private byte[] content;

	private List<OutsideReference> outsideReferences;

	private List<ModelPage> pages = new ArrayList<>();

	public ModelBook() {
	}

	public ModelBook(byte[] content) {
		this.content = content;
	}

	public ModelBook(byte[] content, SquareModel model) {
		this.content = content;
		pages.add(new ModelPage(model));
	}

	public static ModelBook createFromOneModel(Meta meta, AnalyticalModel model) {
		IXmlElement root = XmlUtil.createNode("AnalyticalModel");
		root.setAttribute("chartType", model.getChartType().name());
		root.setAttribute("rowGrandTotal", String.valueOf(model.isRowGrandTotal()));
		root.setAttribute("columnGrandTotal", String.valueOf(model.isColumnGrandTotal()));
		root.addChild(toXml("Row", meta, model.getRow()));
		root.addChild(toXml("Column", meta, model.getColumn()));
		IXmlElement marks = toXml("Mark", meta, model.getMarkFieldSet());
		for (int i = 0; i < marks.getChildren().size(); i++) {
			marks.getChildren().get(i).setAttribute("markType", model.getMarkFieldSet().getMarkTypes().get(i));
		}
		root.addChild(marks);
		IXmlElement filters = toXml("Filter", meta, model.getFilterFieldSet());
		for (int i = 0; i < filters.getChildren().size(); i++) {
			for (String selected : ((DiscreteFilter) model.getFilterFieldSet().getFilters().get(i)).getSelecteds()) {
				IXmlElement item = XmlUtil.createNode("Selected");
				item.addCData(selected);
				filters.getChildren().get(i).addChild(item);
			}
		}
		root.addChild(filters);
		return new ModelBook(XmlUtil.toByteArray(root));
	}

	private static IXmlElement toXml(String name, Meta meta, AnalyticalFieldSet fieldSet) {
		IXmlElement set = XmlUtil.createNode(name);
		for (AnalyticalField field : fieldSet.getFields()) {
			IXmlElement element = XmlUtil.createNode("Field");
			element.setAttribute("name", field.getName());
			element.setAttribute("displayName", displayName(meta, field.getName()));
			element.setAttribute("role", field.getRole());
			if (field.isShowSubtotal()) {
				element.setAttribute("showSubtotal", "true");
			}
			if (field.getAggregation() != null) {
				element.setAttribute("aggregation", field.getAggregation().name());
				element.setAttribute("continuous", String.valueOf(field.isContinuous()));
			}
			if (field.getTotalUsing() != null) {
				element.setAttribute("totalUsing", field.getTotalUsing().name());
			}
			set.addChild(element);
		}
		return set;
	}

	private static String displayName(Meta meta, String fieldName) {
		MetaField field = meta.findField(fieldName);
		for (int i = 0; field == null && i < meta.getTables().size(); i++) {
			field = meta.findField(meta.getTables().get(i).getName() + "." + fieldName);
		}
		return field == null ? fieldName : field.getPureDisplayName();
	}

	public List<ModelPage> getPages() {
		return pages;
	}

	@JSONField(serialize = false)
	public JSONObject getMeta() {
		return JSON.parseObject(new String(content, StandardCharsets.UTF_8)).getJSONObject("meta");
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

	public static class ModelPage {
		private SquareModel model;

		private final IPreferences preferences = new IPreferences() {
		};

		// for the model decoder
		private ModelPage() {
		}

		ModelPage(SquareModel model) {
			this.model = model;
		}

		public SquareModel getModel() {
			return model;
		}

		public IPreferences getPreferences() {
			return preferences;
		}

		public static void prepareForExecuting(JSONObject meta, IQingModel model, IPreferences preferences) {
		}

		// Binds the model to the meta: each field must be one of the meta's, and takes its display name.
		public static void prepareForExecuting(Meta meta, SquareModel model, Map<String, String> preferences) {
			List<SquareModel.Field> fields = new ArrayList<>(model.getDimensions());
			fields.addAll(model.getMeasures());
			for (SquareModel.Field field : fields) {
				MetaField metaField = meta.findField(field.getName());
				if (metaField == null) {
					throw new IllegalArgumentException("field not in meta: " + field.getName());
				}
				field.setDisplayName(metaField.getPureDisplayName());
			}
		}
	}
}
