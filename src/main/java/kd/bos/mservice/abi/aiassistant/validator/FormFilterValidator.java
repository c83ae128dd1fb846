/*
 * Validates one filter item against list metadata in two stages: the field must exist among the
 * metadata fields and allow filtering, then its values are checked by the validator registered for
 * its filter type. Removal requests stop after the field stage, and a removal of "*" skips the
 * field lookup entirely.
 */
package kd.bos.mservice.abi.aiassistant.validator;

import com.kingdee.abi.util.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.aiassistant.model.content.FilterContent;
import kd.bos.mservice.abi.aiassistant.model.filter.FilterType;
import kd.bos.mservice.abi.aiassistant.model.filter.FilterValidError;
import kd.bos.mservice.abi.aiassistant.model.filter.FormFilterItem;
import kd.bos.mservice.abishared.ai.listmeta.model.ListField;
import kd.bos.mservice.abishared.ai.listmeta.model.ListMeta;

public class FormFilterValidator {
    /**
     * Filled once at class load and only read afterwards; only DATE, TEXT and NUMBER have a
     * validator.
     */
    private static final Map<FilterType, FilterValidator> filterValidatorMap = new HashMap<>();

    static {
        filterValidatorMap.put(FilterType.DATE, new DateFilterValidator());
        filterValidatorMap.put(FilterType.TEXT, new TextFilterValidator());
        filterValidatorMap.put(FilterType.NUMBER, new NumberFilterValidator());
    }

    public static FilterContent.FilterModel validateFilterItem(FormFilterItem filterItem, ListMeta meta) {
        FilterValidError filterValidError = validateFieldSupportField(filterItem, meta);
        if (filterValidError != null) {
            return FilterContent.FilterModel.error(filterItem,filterValidError);
        }
        // Removing a filter carries no values to check, so it succeeds once the field passes.
        if (filterItem.isRemoveFilter()) {
            return FilterContent.FilterModel.success(filterItem);
        }
        FilterValidator filterValidator = filterValidatorMap.get(filterItem.getFilterType());
        return filterValidator.validateValue(filterItem);
    }

    /**
     * Returns null when the field is acceptable, otherwise the error to report.
     */
    private static FilterValidError validateFieldSupportField(FormFilterItem filterItem, ListMeta meta) {
        String fieldName = filterItem.getFieldName();
        if (filterItem.isRemoveFilter()) {
            if ("*".equals(fieldName)) {
                return null;
            }
        }
        List<ListField> fields = meta.getFields();
        if (CollectionUtils.isEmpty(fields)) {
            return FilterValidError.FIELD_NOT_EXIST;
        }
        ListField matchField = null;
        // Matching is by alias using case-sensitive equals, and the first match wins; a null field
        // name matches nothing and yields FIELD_NOT_EXIST.
        for (ListField field : fields) {
            if (field.getAlias().equals(fieldName)) {
                matchField = field;
                break;
            }
        }
        if (matchField == null) {
            return FilterValidError.FIELD_NOT_EXIST;
        }
        if (!matchField.supportFilter()) {
            return FilterValidError.FIELD_NOT_SUPPORT_FILTER;
        }
        return null;
    }
}
