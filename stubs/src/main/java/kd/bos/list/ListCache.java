// Stand-in for the platform's list cache: values of a list page kept in its page cache (the title of a filter
// container, whether the analysis view is added).
package kd.bos.list;

import kd.bos.form.IPageCache;

public class ListCache {
	private final IPageCache pageCache;

	private final String controlKey;

	public ListCache(IPageCache pageCache) {
		this(pageCache, null);
	}

	public ListCache(IPageCache pageCache, String controlKey) {
		this.pageCache = pageCache;
		this.controlKey = controlKey;
	}

	public LocaleString getFilterContainerTitle() {
		return new LocaleString(pageCache.get(controlKey + ".title"));
	}

	public boolean getIsQingViewAdded() {
		return Boolean.parseBoolean(pageCache.get("isQingViewAdded"));
	}
}
