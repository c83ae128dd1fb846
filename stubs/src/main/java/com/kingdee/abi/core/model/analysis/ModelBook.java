// Stand-in for the engine's analysis model: its XML content and the outside references fixed into it; a generated one
// also has a page holding its chart model. A push job's model is JSON instead: {"meta":{...},"pages":[{"model":{
// "warningRules":{name:{"value":..,"operator":..,"threshold":..}}}}]}, and its pages need no preparing.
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
import com.kingdee.abi.core.model.analysis.common.OutsideReference;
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
