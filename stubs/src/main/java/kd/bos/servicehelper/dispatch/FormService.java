// Stand-in for the form service of a bill's app, answered from the list pages open in this process: the app of a bill
// (else the app of the bill's entity in the platform's metadata), a list's filter parameter (the app, the bill, the
// page's description and its filters) and a page opened again from one, the query context of its analysis view, the
// fields of an entity and its entries, and the analysis view's report template, meta (the fields shown in the list) and
// rows: the bill entity's rows of those fields (inner fields in their place) under the list's filters, a page of them
// at a time.
package kd.bos.servicehelper.dispatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.kingdee.abi.data.model.designtime.DesigningDataType;
import com.kingdee.abi.data.model.designtime.Property;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.qing.ComplexField;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.FlexField;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.entity.qing.QingMeta;
import kd.bos.entity.qing.QingQueryContext;
import kd.bos.entity.qing.model.Template;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class FormService {
	private static final Map<String, String> QUERY_OPERATORS = new HashMap<>();

	static {
		String[] operators = { "EQUAL", "in", "IN", "in", "NOTEQUAL", "not in", "NOTIN", "not in", "GREATER", ">", "LESS", "<",
				"GREATEROREQUAL", ">=", "LESSOREQUAL", "<=", "LIKE", "like", "ISNULL", "is null", "ISNOTNULL", "is not null" };
		for (int i = 0; i < operators.length; i += 2) {
			QUERY_OPERATORS.put(operators[i], operators[i + 1]);
		}
	}

	public static String getAppId(String billFormId) {
		for (IFormView view : SessionManager.getCurrent().getViews()) {
			if (view instanceof ListView && billFormId.equals(((ListView) view).getBillFormId())) {
				return view.getFormShowParameter().getAppId();
			}
		}
		String appId = DB.query(DBRoute.meta, "SELECT FAPPID FROM T_META_ENTITY WHERE FNUMBER = ?", new Object[] { billFormId },
				rs -> rs.next() ? rs.getString(1) : null);
		if (appId == null) {
			throw new IllegalArgumentException("no app of the bill " + billFormId);
		}
		return appId;
	}

	/**
	 * ctrlKey is ignored here, as it is in getTemplate, getQingMeta and getQingData, because each
	 * page is one list. The platform uses the key to pick the list control on the page.
	 */
	public static String getFilterParameter(String pageId, String ctrlKey) {
		ListView view = listView(pageId);
		JSONArray filters = new JSONArray();
		for (QFilter filter : view.getFilters()) {
			filters.add(new JSONObject(true).fluentPut("property", filter.getProperty()).fluentPut("cp", filter.getCP()).fluentPut("value", filter.getValue()));
		}
		return new JSONObject(true).fluentPut("AppId", view.getFormShowParameter().getAppId()).fluentPut("BillFormId", view.getBillFormId())
				.fluentPut("Page", view.getDescription()).fluentPut("Filters", filters).toJSONString();
	}

	/**
	 * A new list page of the filter parameter's page, with its filters.
	 */
	public static String getPageId(String filterParameter) {
		JSONObject parameter = filterParameter == null || filterParameter.trim().isEmpty() ? null : JSON.parseObject(filterParameter);
		if (parameter == null || parameter.getJSONObject("Page") == null) {
			throw new IllegalArgumentException("no list page in the filter parameter");
		}
		JSONObject page = (JSONObject) parameter.getJSONObject("Page").clone();
		page.put("pageId", UUID.randomUUID().toString().replace("-", ""));
		String pageId = SessionManager.getCurrent().openListView(page);
		for (JSONObject filter : parameter.getJSONArray("Filters").toJavaList(JSONObject.class)) {
			listView(pageId).getFilters().add(new QFilter(filter.getString("property"), filter.getString("cp"), filter.get("value")));
		}
		return pageId;
	}

	public static QingQueryContext getQingQueryContext(String pageId) {
		ListView view = listView(pageId);
		List<String> selectFields = new ArrayList<>();
		for (ListView.Field field : view.getFields()) {
			if (field.list) {
				selectFields.add(field.entity + "." + field.key);
			}
		}
		return new QingQueryContext(selectFields, new ArrayList<>(view.getFilters()));
	}

	public static Map<String, String> getEntityFields(String entity, List<String> entries) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (IFormView view : SessionManager.getCurrent().getViews()) {
			if (view instanceof ListView) {
				for (ListView.Field field : ((ListView) view).getFields()) {
					if (field.entity.equals(entity) || entries.contains(field.entity)) {
						fields.put(field.entity + "." + field.key, field.caption);
					}
				}
			}
		}
		return fields;
	}

	public static Template getTemplate(String pageId, String ctrKey) {
		JSONObject template = listView(pageId).getDescription().getJSONObject("template");
		return template == null ? null : JSON.parseObject(template.toJSONString(), Template.class, Feature.SupportNonPublicField);
	}

	public static QingMeta getQingMeta(String pageId, String ctrKey) {
		QingMeta meta = new QingMeta();
		for (ListView.Field field : listView(pageId).getFields()) {
			if (field.list) {
				meta.getColumns().add(toQingField(field));
			}
		}
		return meta;
	}

	public static List<Object[]> getQingData(String pageId, String ctrKey, int startRow, int pageSize) {
		ListView view = listView(pageId);
		List<String> keys = new ArrayList<>();
		for (ListView.Field field : view.getFields()) {
			if (field.list) {
				for (ListView.Field column : field.fields.isEmpty() ? Collections.singletonList(field) : field.fields) {
					keys.add(column.key);
				}
			}
		}
		List<QFilter> filters = new ArrayList<>();
		for (QFilter filter : view.getFilters()) {
			filters.add(toQueryFilter(filter));
		}
		DataSet dataSet = QueryServiceHelper.queryDataSet(null, view.getBillFormId(), String.join(",", keys), filters.toArray(new QFilter[0]), null, 0);
		List<Object[]> rows = new ArrayList<>();
		for (int row = 0; dataSet.hasNext(); row++) {
			Row values = dataSet.next();
			if (row >= startRow && row < startRow + pageSize) {
				rows.add(keys.stream().map(values::get).toArray());
			}
		}
		return rows;
	}

	private static Field toQingField(ListView.Field field) {
		List<Field> innerFields = new ArrayList<>();
		for (ListView.Field inner : field.fields) {
			Field innerField = toQingField(inner);
			if ("FLEX".equals(field.type)) {
				QingFieldType type = qingType(inner.type);
				Property property = new Property();
				property.setName(inner.key);
				property.setDataType(type == QingFieldType.Number || type == QingFieldType.Int ? DesigningDataType.NUMBER
						: type == QingFieldType.Date || type == QingFieldType.DateTime ? DesigningDataType.DATETIME : DesigningDataType.STRING);
				innerField.setCustomInfo("flexRefProps", Collections.singletonList(property));
			}
			innerFields.add(innerField);
		}
		if (innerFields.isEmpty()) {
			return new Field(field.key, field.caption, qingType(field.type).toNumber(), false);
		}
		return "FLEX".equals(field.type) ? new FlexField(field.key, field.caption, innerFields) : new ComplexField(field.key, field.caption, innerFields);
	}

	private static QingFieldType qingType(String type) {
		switch (type == null ? "TEXT" : type) {
		case "NUMBER":
			return QingFieldType.Number;
		case "INT":
			return QingFieldType.Int;
		case "DATE":
			return QingFieldType.Date;
		case "DATETIME":
			return QingFieldType.DateTime;
		case "BOOLEAN":
			return QingFieldType.Boolean;
		default:
			return QingFieldType.String;
		}
	}

	// a list filter of a compare type as a query filter (a filter with a query operator already is taken as it is)
	private static QFilter toQueryFilter(QFilter filter) {
		String cp = filter.getCP();
		if (!QUERY_OPERATORS.containsKey(cp) && !"BETWEEN".equals(cp)) {
			if (cp.matches("[A-Z]+")) {
				throw new IllegalArgumentException("list filters of " + cp + " are not supported");
			}
			return filter;
		}
		List<?> values = (List<?>) filter.getValue();
		if ("BETWEEN".equals(cp)) {
			return new QFilter(filter.getProperty(), ">=", values.get(0)).and(new QFilter(filter.getProperty(), "<=", values.get(1)));
		}
		String operator = QUERY_OPERATORS.get(cp);
		Object value = operator.endsWith("in") ? values : operator.endsWith("null") ? null : "like".equals(operator) ? "%" + values.get(0) + "%" : values.get(0);
		return new QFilter(filter.getProperty(), operator, value);
	}

	private static ListView listView(String pageId) {
		IFormView view = SessionManager.getCurrent().getViewNoPlugin(pageId);
		if (!(view instanceof ListView)) {
			throw new IllegalArgumentException("no list page " + pageId);
		}
		return (ListView) view;
	}
}
