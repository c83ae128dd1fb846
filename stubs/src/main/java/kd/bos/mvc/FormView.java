// Stand-in for the platform's form view: a page cache in memory, its show parameter, and each form it is asked to show
// kept as an action for the client.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class FormView implements IFormView {
	private final Map<String, String> cache = new ConcurrentHashMap<>();

	private final FormShowParameter formShowParameter = new FormShowParameter();

	private final List<Object> actionResult = new ArrayList<>();

	public FormView(String rootPageId, String appId) {
		formShowParameter.setRootPageId(rootPageId);
		formShowParameter.setAppId(appId);
	}

	@Override
	public IPageCache getPageCache() {
		return new IPageCache() {
			@Override
			public String get(String key) {
				return cache.get(key);
			}

			@Override
			public void put(String key, String value) {
				cache.put(key, value);
			}
		};
	}

	@Override
	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	@Override
	public void showForm(FormShowParameter parameter) {
		Map<String, Object> action = new LinkedHashMap<>();
		action.put("a", "showForm");
		action.put("p", parameter);
		actionResult.add(action);
	}

	@Override
	public List<Object> getActionResult() {
		return actionResult;
	}
}
