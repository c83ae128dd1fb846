/*
 * Accepts a number filter when its first value parses as a double; any further values are not
 * checked.
 */
package kd.bos.mservice.abi.aiassistant.validator;

import com.kingdee.abi.util.CollectionUtils;

import java.util.List;

import kd.bos.mservice.abi.aiassistant.model.content.FilterContent;
import kd.bos.mservice.abi.aiassistant.model.filter.FormFilterItem;

class NumberFilterValidator extends FilterValidator {
    @Override
    FilterContent.FilterModel validateValueByFilterType(FormFilterItem filterItem) {
        List<String> values = filterItem.getValues();
        if (CollectionUtils.isEmpty(values)) {
            return generateNotFilterModel(filterItem);
        }
        String value = values.get(0);
        if (!isNumeric(value)) {
            return generateNotFilterModel(filterItem);
        }
        return FilterContent.FilterModel.success(filterItem);
    }

    /**
     * Double.parseDouble also accepts forms such as "1e3", "NaN" and a padded " 12 "; catching
     * Exception also turns the NullPointerException from a null value into false.
     */
    private boolean isNumeric(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (Exception e){
            return false;
        }
    }
}
