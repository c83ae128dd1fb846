/*
 * Base for per-type value checks: validateValue first rejects an operator that does not support
 * the item's filter type, and only then calls the subclass hook, so subclasses can assume the
 * operator fits the type.
 */
package kd.bos.mservice.abi.aiassistant.validator;

import kd.bos.mservice.abi.aiassistant.model.content.FilterContent;
import kd.bos.mservice.abi.aiassistant.model.filter.FilterType;
import kd.bos.mservice.abi.aiassistant.model.filter.FilterValidError;
import kd.bos.mservice.abi.aiassistant.model.filter.FormFilterItem;
import kd.bos.mservice.abi.aiassistant.model.filter.Operator;

abstract class FilterValidator {
    public FilterContent.FilterModel validateValue(FormFilterItem filterItem) {
        Operator operator = filterItem.getOperator();
        FilterType filterType = filterItem.getFilterType();
        if (!operator.supports(filterType)) {
            return generateNotFilterModel(filterItem);
        }
        return validateValueByFilterType(filterItem);
    }

    abstract FilterContent.FilterModel validateValueByFilterType(FormFilterItem filterItem);

    /**
     * Subclasses share this, so every value failure reports the same FIELD_FILTER_INVALID error.
     */
    protected FilterContent.FilterModel generateNotFilterModel(FormFilterItem filterItem) {
        return FilterContent.FilterModel.error(filterItem, FilterValidError.FIELD_FILTER_INVALID);
    }
}
