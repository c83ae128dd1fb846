/*
 * Checks that date filter values are yyyy-MM-dd strings, but only for the BETWEEN and EQUAL
 * operators; any other operator that passed the base class's operator check is accepted as is. The
 * parsed dates are discarded, so the item goes on with its original strings.
 */
package kd.bos.mservice.abi.aiassistant.validator;

import com.kingdee.abi.util.CollectionUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;

import kd.bos.mservice.abi.aiassistant.model.content.FilterContent;
import kd.bos.mservice.abi.aiassistant.model.filter.FormFilterItem;
import kd.bos.mservice.abi.aiassistant.model.filter.Operator;

class DateFilterValidator extends FilterValidator {
    /**
     * One shared static formatter is enough because DateTimeFormatter is immutable and
     * thread-safe.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");


    @Override
    FilterContent.FilterModel validateValueByFilterType(FormFilterItem filterItem) {
        Operator operator = filterItem.getOperator();
        List<String> values = filterItem.getValues();
        // BETWEEN needs two dates; only the first two are parsed, and any extra entries are
        // ignored.
        if (operator == Operator.BETWEEN) {
            if (CollectionUtils.isEmpty(values) || values.size() < 2) {
                return generateNotFilterModel(filterItem);
            }
            try {
                // A value such as "2024/03/05" throws here because the pattern requires '-'
                // separators, and that becomes an invalid-filter result.
                LocalDate.parse(values.get(0), DATE_FORMATTER);
                LocalDate.parse(values.get(1), DATE_FORMATTER);
            } catch (DateTimeParseException e) {
                return generateNotFilterModel(filterItem);
            }
            return FilterContent.FilterModel.success(filterItem);
        } else if (operator == Operator.EQUAL) {
            if (CollectionUtils.isEmpty(values)) {
                return generateNotFilterModel(filterItem);
            }
            try {
                LocalDate.parse(values.get(0), DATE_FORMATTER);
            } catch (DateTimeParseException e) {
                return generateNotFilterModel(filterItem);
            }
            return FilterContent.FilterModel.success(filterItem);
        } else {
            return FilterContent.FilterModel.success(filterItem);
        }
    }
}
