/*
 * Edits the filter list of a list page's live view, naming fields by their list alias. Each alias
 * is resolved to a field name through ListMetaGetter's metadata. Filters can be appended, used to
 * replace the list, or added after clearing only the filters on chosen fields.
 */
package kd.bos.mservice.abishared.ai.listmeta.filter;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.form.IFormView;
import kd.bos.mservice.abishared.ai.listmeta.ListMetaGetter;
import kd.bos.mservice.abishared.ai.listmeta.model.ListField;
import kd.bos.mservice.abishared.ai.listmeta.model.ListMeta;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

/**
 * 设置单据列表页面的过滤条件，字段以列表中的显示名称（别名）指定
 */
public class ListFilterSetter {

	public static ListFilter createFilter(String pageId, String fieldAlias, CompareTypeEnum compareType, List<String> values) {
		// An alias that is not a visible list field throws IllegalArgumentException before any
		// filter is built.
		return new ListFilter(getFieldName(pageId, fieldAlias), compareType, values);
	}

	/**
	 * replace为true时替换原有过滤，否则追加
	 */
	public static void setListFilter(String pageId, List<ListFilter> filters, boolean replace) {
		// The view's own list is changed in place, so the change applies to that page directly.
		List<QFilter> listFilters = getListView(pageId).getFilters();
		if (replace) {
			listFilters.clear();
		}
		// Added in the given order; duplicates of existing filters are not checked.
		listFilters.addAll(filters);
	}

	/**
	 * 清空指定字段的过滤后追加
	 */
	public static void setListFilter(String pageId, List<ListFilter> filters, List<String> clearFieldAliases) {
		// Clearing runs first, so the new filters for those fields are not removed by it.
		clearListFilter(pageId, clearFieldAliases);
		getListView(pageId).getFilters().addAll(filters);
	}

	public static void clearListFilter(String pageId) {
		getListView(pageId).getFilters().clear();
	}

	public static void clearListFilter(String pageId, List<String> fieldAliases) {
		// All aliases are resolved before anything is removed, so one unknown alias throws and
		// leaves the filters untouched.
		Set<String> fieldNames = fieldAliases.stream().map(alias -> getFieldName(pageId, alias)).collect(Collectors.toSet());
		// Matches a filter by its property equal to the field name, so a filter built for another
		// field on the same page stays.
		getListView(pageId).getFilters().removeIf(filter -> fieldNames.contains(filter.getProperty()));
	}

	private static ListView getListView(String pageId) {
		IFormView view = SessionManager.getCurrent().getViewNoPlugin(pageId);
		if (!(view instanceof ListView)) {
			// Thrown for a missing view as well as for a non-list page.
			throw new IllegalArgumentException("not a list page: " + pageId);
		}
		return (ListView) view;
	}

	private static String getFieldName(String pageId, String fieldAlias) {
		// Rebuilds the metadata on every call, so clearing several aliases reads the view once per
		// alias.
		ListMeta meta = ListMetaGetter.getMeta(pageId);
		if (meta != null) {
			for (ListField field : meta.getFields()) {
				// The first field with an equal alias wins if two fields share an alias.
				if (field.getAlias().equals(fieldAlias)) {
					return field.getFieldName();
				}
			}
		}
		// Also reached when the page is not a list page, since meta is then null.
		throw new IllegalArgumentException("no list field " + fieldAlias);
	}
}
