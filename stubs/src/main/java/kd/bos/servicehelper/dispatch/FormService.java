// Stand-in for the form service of a bill's app, answered from the list pages open in this process: the app of a bill,
// a list's filter, the query context of its analysis view, and the fields of an entity and its entries.
package kd.bos.servicehelper.dispatch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.qing.QingQueryContext;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;

public class FormService {
	public static String getAppId(String billFormId) {
		for (IFormView view : SessionManager.getCurrent().getViews()) {
			if (view instanceof ListView && billFormId.equals(((ListView) view).getBillFormId())) {
				return view.getFormShowParameter().getAppId();
			}
		}
		throw new IllegalArgumentException("no app of the bill " + billFormId);
	}

	public static String getFilterParameter(String pageId, String ctrlKey) {
		return JSON.toJSONString(listView(pageId).getFilters());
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

	private static ListView listView(String pageId) {
		IFormView view = SessionManager.getCurrent().getViewNoPlugin(pageId);
		if (!(view instanceof ListView)) {
			throw new IllegalArgumentException("no list page " + pageId);
		}
		return (ListView) view;
	}
}
