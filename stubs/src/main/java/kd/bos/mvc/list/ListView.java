// Stand-in for the platform's bill list page, opened from a description: its form and bill, the filter container's
// title, whether the analysis view is added, the entities and fields of the bill (caption, type TEXT/NUMBER/INT/DATE/
// DATETIME/BOOLEAN, shown in the list, filterable, items of a combo field; a field made of inner fields, or of type
// FLEX with inner fields), the report template of its analysis view, and the list's current filter.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView {
	private static final String FILTER_CONTAINER = "filtercontainerap";

	private final JSONObject description;

	private final String billFormId;

	private final List<Entity> entities;

	private final List<Field> fields;

	private final List<QFilter> filters = new ArrayList<>();

	public ListView(JSONObject page) {
		super(page.getString("rootPageId"), page.getString("appId"));
		description = page;
		getFormShowParameter().setFormId(page.getString("formId"));
		billFormId = page.getString("billFormId");
		entities = list(page.getJSONArray("entities"), Entity.class);
		fields = list(page.getJSONArray("fields"), Field.class);
		getPageCache().put(FILTER_CONTAINER + ".title", page.getString("title"));
		getPageCache().put("isQingViewAdded", String.valueOf(page.getBooleanValue("qingViewAdded")));
	}

	private static <T> List<T> list(JSONArray array, Class<T> clazz) {
		return array == null ? new ArrayList<>() : array.toJavaList(clazz);
	}

	public JSONObject getDescription() {
		return description;
	}

	public String getBillFormId() {
		return billFormId;
	}

	public List<Entity> getEntities() {
		return entities;
	}

	public List<Field> getFields() {
		return fields;
	}

	public List<QFilter> getFilters() {
		return filters;
	}

	public static class Entity {
		public String id;

		public String parentId;
	}

	public static class Field {
		public String entity;

		public String key;

		public String caption;

		public String type;

		public boolean list;

		public boolean filter;

		public List<String> items = new ArrayList<>();

		public List<Field> fields = new ArrayList<>();
	}
}
