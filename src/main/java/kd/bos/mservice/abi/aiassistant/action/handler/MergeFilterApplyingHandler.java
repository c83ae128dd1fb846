/*
 * Applies converted filters to the list page by merging them with the filters already there.
 * Fields that the answer asks to remove are cleared, and new filters are added on top. A removal
 * entry for "*" stands for every field and turns the merge into a full replacement or a full
 * clear. Any error is logged instead of thrown.
 */
package kd.bos.mservice.abi.aiassistant.action.handler;

import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import kd.bos.mservice.abi.aiassistant.model.content.FilterContent;
import kd.bos.mservice.abishared.ai.listmeta.ListMetaGetter;
import kd.bos.mservice.abishared.ai.listmeta.filter.ListFilter;
import kd.bos.mservice.abishared.ai.listmeta.filter.ListFilterSetter;

public class MergeFilterApplyingHandler extends AbstractFilterApplyingHandler {

	@Override
	void filterApplyingToForm(String pageId, FilterContent filterContent) {
		// 进行过滤应用
		try {
			List<String> clearFilterFields = this.collectClearFilterFields(filterContent);

			List<ListFilter> listFilters = this.getListFilters(pageId, filterContent);

			// There are four outcomes. New filters with "*" replace everything, and new filters
			// without it clear the listed fields, then append. With no new filters, the listed
			// fields or all filters are only cleared. With neither, the page is left as it is.
			if (CollectionUtils.isNotEmpty(listFilters)) {
				// 如果清空字段包括*（代表清空所有），那么就替换
				if (clearFilterFields.contains("*")) {
					ListFilterSetter.setListFilter(pageId, listFilters, true);
				} else {
					// 否则清空指定字段后追加新过滤
					ListFilterSetter.setListFilter(pageId, listFilters, clearFilterFields);
				}
			} else if (CollectionUtils.isNotEmpty(clearFilterFields)) {
				// 如果没有过滤，那么就只清空过滤
				if (clearFilterFields.contains("*")) {
					ListFilterSetter.clearListFilter(pageId);
				} else {
					ListFilterSetter.clearListFilter(pageId, clearFilterFields);
				}
			}
		} catch (Exception e) {
			LogUtil.error("embedded ai analysis set list filter failed", e);
		}
	}

	/**
	 * 收集要清空过滤的字段，只取成功且为清空过滤的条件，遇到*时直接返回
	 *
	 * @param filterContent 过滤内容
	 * @return 清空的字段
	 */
	private List<String> collectClearFilterFields(FilterContent filterContent) {
		// Only successful removal entries count; collection stops at the first "*", so when
		// present it is the last element and later fields are not gathered, while duplicate names
		// are kept.
		List<FilterContent.FilterModel> filters = filterContent.getFilters();
		List<String> clearFilterFields = new ArrayList<>(filters.size());

		for (FilterContent.FilterModel filterModel : filters) {
			if (filterModel.isSuccess() && filterModel.isRemoveFilter()) {
				String fieldName = filterModel.getFilterItem().getFieldName();
				clearFilterFields.add(fieldName);
				// 如果是*，那么无需再收集
				if ("*".equals(fieldName)) {
					return clearFilterFields;
				}
			}
		}
		return clearFilterFields;
	}

	/**
	 * The re-filter option is offered only when the page currently has a list filter.
	 */
	@Override
	boolean isShowReFilter(String pageId) {
		// 存在列表过滤时才显示
		return ListMetaGetter.isListFilterExist(pageId);
	}

}
