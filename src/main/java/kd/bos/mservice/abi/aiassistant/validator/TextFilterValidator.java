/*
 * Accepts text filters without inspecting value content: IS_EMPTY and IS_NOT_EMPTY need no values,
 * and any other operator needs at least one.
 */
package kd.bos.mservice.abi.aiassistant.validator;

import com.kingdee.abi.util.CollectionUtils;

import java.util.List;

import kd.bos.mservice.abi.aiassistant.model.content.FilterContent;
import kd.bos.mservice.abi.aiassistant.model.filter.FormFilterItem;
import kd.bos.mservice.abi.aiassistant.model.filter.Operator;

class TextFilterValidator extends FilterValidator {
    @Override
    FilterContent.FilterModel validateValueByFilterType(FormFilterItem filterItem) {
        Operator operator = filterItem.getOperator();
        List<String> values = filterItem.getValues();
        if (operator == Operator.IS_EMPTY || operator == Operator.IS_NOT_EMPTY) {
            return FilterContent.FilterModel.success(filterItem);
        }
        // For any other operator an empty value list leaves nothing to compare against, so it is
        // reported as an invalid filter.
        if (CollectionUtils.isEmpty(values)) {
            return generateNotFilterModel(filterItem);
        }
        return FilterContent.FilterModel.success(filterItem);
    }
}
