/*
 * Filter message content: a list of FilterModel results, each wrapping a form filter item and,
 * when validation failed, its error, plus a showReFilter flag. The XML form stores each
 * FilterModel as a JSON string under Filters. The flag is not part of the XML and is carried only
 * into the URL form. hasSuccessConverted tells whether any filter passed validation.
 */
package kd.bos.mservice.abi.aiassistant.model.content;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.mservice.abi.aiassistant.model.filter.FilterType;
import kd.bos.mservice.abi.aiassistant.model.filter.FilterValidError;
import kd.bos.mservice.abi.aiassistant.model.filter.FormFilterItem;
import kd.bos.mservice.abi.aiassistant.model.filter.Operator;

public class FilterContent extends AbstractContent {
    private List<FilterModel> filters;

    private boolean showReFilter;

    public FilterContent() {
        super(ContentType.FILTER);
        // Starts as an empty list, so a fresh instance has no null filters unless a setter passes
        // null.
        filters = new ArrayList<>(1);
    }

    public List<FilterModel> getFilters() {
        return filters;
    }

    public void setFilters(List<FilterModel> filters) {
        this.filters = filters;
    }

    public boolean isShowReFilter() {
        return showReFilter;
    }

    public void setShowReFilter(boolean showReFilter) {
        this.showReFilter = showReFilter;
    }

    /**
     * 是否有已经转换过的筛选条件
     */
    public boolean hasSuccessConverted() {
        // Returns true as soon as one model has no validation error. For example, [error, success]
        // gives true, while an empty or null list gives false.
        if (CollectionUtils.isEmpty(filters)) {
            return false;
        }
        for (FilterModel filterModel : filters) {
            if (filterModel.isSuccess()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public AbstractContent reduceForUrl() {
        // The URL form has an empty filter list and only the showReFilter flag.
        final FilterContent filterContent = new FilterContent();
        filterContent.setShowReFilter(isShowReFilter());
        return filterContent;
    }

    @Override
    public IXmlElement toXml() {
        final IXmlElement filterContent = XmlUtil.createNode("Content");
        filterContent.setAttribute("type", ContentType.FILTER.name());
        if (CollectionUtils.isNotEmpty(filters)) {
            final IXmlElement iFilters = XmlUtil.createNode("Filters");
            // Each model becomes its own JSON string, stored as CDATA in a Filter node.
            final List<String> filterJsons = filters.stream()
                    .map(JsonUtil::encodeToString)
                    .collect(Collectors.toList());
            for (String filterJson : filterJsons) {
                final IXmlElement iFilter = XmlUtil.createNode("Filter");
                iFilter.addCData(filterJson);
                iFilters.addChild(iFilter);
            }
            filterContent.addChild(iFilters);
        }
        return filterContent;
    }

    @Override
    public void fromXml(IXmlElement rootElement) {
        final IXmlElement iFilters = rootElement.getChild("Filters");
        if (iFilters != null) {
            final List<IXmlElement> iFilterList = iFilters.getChildren();
            // A Filters node replaces the default list; without one, the list is left as it was.
            filters = new ArrayList<>(iFilterList.size());
            for (IXmlElement iFilter : iFilterList) {
                final FilterModel filterModel = JsonUtil.decodeFromString(iFilter.getText(),
                        FilterModel.class);
                filters.add(filterModel);
            }
        }
    }

    /**
     * Outcome of converting one filter. It counts as a success when no validation error is set.
     * The field, type, operator, value and remove accessors read through to the wrapped filter
     * item, so they need filterItem to be set.
     */
    public static class FilterModel {
        private Boolean success;

        private String message;

        private FormFilterItem filterItem;

        private FilterValidError filterValidError;

        /**
         * Leaves filterValidError null, which is what makes isSuccess return true.
         */
        public static FilterModel success(FormFilterItem filterItem) {
            final FilterModel filterModel = new FilterModel();
            filterModel.filterItem = filterItem;
            return filterModel;
        }

        /**
         * Records the error, so isSuccess returns false even though an item is present.
         */
        public static FilterModel error(FormFilterItem filterItem, FilterValidError filterValidError) {
            final FilterModel filterModel = new FilterModel();
            filterModel.filterItem = filterItem;
            filterModel.filterValidError = filterValidError;
            return filterModel;
        }

        public String getFieldName() {
            return filterItem.getFieldName();
        }

        public FilterType getFilterType() {
            return filterItem.getFilterType();
        }

        public Operator getOperator() {
            return filterItem.getOperator();
        }

        public List<String> getValues() {
            return filterItem.getValues();
        }

        public FormFilterItem getFilterItem() {
            return filterItem;
        }

        public void setFilterItem(FormFilterItem filterItem) {
            this.filterItem = filterItem;
        }

        public FilterValidError getFilterValidError() {
            return filterValidError;
        }

        public void setFilterValidError(FilterValidError filterValidError) {
            this.filterValidError = filterValidError;
        }

        public boolean isSuccess() {
            // Derived only from whether a validation error is set.
            return filterValidError == null;
        }

        public boolean isRemoveFilter() {
            return filterItem.isRemoveFilter();
        }
    }
}
