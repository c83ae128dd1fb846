// Stand-in for the platform's page sessions: the pages opened in this process by id; a bill list page (and its root
// page) is opened from a description, as the example host does.
package kd.bos.mvc;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.IFormView;
import kd.bos.mvc.list.ListView;

public class SessionManager {
	private static final SessionManager CURRENT = new SessionManager();

	private static final Map<String, IFormView> VIEWS = new ConcurrentHashMap<>();

	public static SessionManager getCurrent() {
		return CURRENT;
	}

	public IFormView getViewNoPlugin(String pageId) {
		return pageId == null ? null : VIEWS.get(pageId);
	}

	public IFormView getView(String pageId) {
		return getViewNoPlugin(pageId);
	}

	public Collection<IFormView> getViews() {
		return VIEWS.values();
	}

	public String openListView(Map<String, Object> page) {
		JSONObject description = new JSONObject(page);
		ListView view = new ListView(description);
		String rootPageId = description.getString("rootPageId");
		if (rootPageId != null) {
			VIEWS.putIfAbsent(rootPageId, new FormView(rootPageId, description.getString("appId")));
		}
		VIEWS.put(description.getString("pageId"), view);
		return description.getString("pageId");
	}
}
